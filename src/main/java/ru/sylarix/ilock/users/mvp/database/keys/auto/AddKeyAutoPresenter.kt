/*
 * Drives a screen that adds a key automatically. It finds the nearest lock over BLE, connects to
 * it, runs a code-request job, reads the key the user presents and stores it in the user database.
 * The view first attaches the presenter, which injects its dependencies. It then subscribes, which
 * starts the nearby-device scan and binds the UI state LiveData to the view's lifecycle. start
 * launches runStart on cLauncher; each failure branch of runStart goes through runCancelWithError,
 * which posts an Error state, disconnects and stops the launcher, while cancel resets the screen
 * to NotStarted. The waits for a device, a connection and a notification are
 * suspendCancellableCoroutine bridges that release their observer or channel when they finish or
 * are cancelled.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.text.MessageFormat
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import net.talsaren.kab.model.ScanResult
import net.talsaren.kab.utility.Hex
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.model.ILockGettingKeyLiveData
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.MinRssiToEmitFilter
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.extension.startsWith
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry

@Suppress("EXPERIMENTAL_API_USAGE")
internal class AddKeyAutoPresenter : AddKeyAutoContract.Presenter
{
	@Inject
	lateinit var context: Context

	@Inject
	lateinit var injector: CoreModule.Injector

	@Inject
	lateinit var l: ILogger

	@Inject
	lateinit var masterDeviceManager: MasterBleDeviceManager

	@Inject
	lateinit var iLockConnectionLiveData: ILockConnectionLiveData

	@Inject
	lateinit var signalStrengthSeekLiveDataPreference: SignalStrengthSeekLiveDataPreference

	@Inject
	lateinit var workInBackgroundPreference: WorkInBackgroundLiveDataPreference

	@Inject
	lateinit var scannerRequirementsLiveData: IBLERequirementsLiveData

	@Inject
	lateinit var featurePermissionControllerRegistry: FeaturePermissionControllerRegistry

	@Inject
	lateinit var database: ILockUserDatabase

	@Inject
	lateinit var jobManager: JobManager

	@Inject
	lateinit var keyListUpdateRequiredLiveData: KeyListUpdateRequiredLiveData

	@Inject
	lateinit var iLockGettingKeyLiveData: ILockGettingKeyLiveData

	@Inject
	lateinit var doorSequence: OpenDoorProcess

	// Set only by attach, so every method that uses the view, or casts it to LifecycleOwner, must
	// run after attach.
	private lateinit var view: AddKeyAutoContract.View

	// Lazy so the preference is read only after injection; SubscribeJob gets it through
	// getDeviceEmmitFilter to drop weak scan results.
	private val deviceEmmitFilter: MinRssiToEmitFilter by lazy {
		MinRssiToEmitFilter(signalStrengthSeekLiveDataPreference)
	}

	@Suppress("LocalVariableName")
	internal val cLauncher = CoroutineLauncher()

	@Suppress("SuspiciousLazyInitCycle")
	internal val dropTaskConnectionObserver: Observer<ILockConnectionLiveData.Model?> by lazy {
		createDropTaskConnectionObserver(this)
	}

	// The first read builds a NotStarted state from homePageError, so it also throws if that
	// property's required LiveData values are still unset.
	internal val uiLiveData: MutableLiveData<AddKeyAutoContract.UIState> by lazy {
		val homePageError = homePageError
		MutableLiveData<AddKeyAutoContract.UIState>(
				AddKeyAutoContract.UIState.NotStarted(
						homePageError == null,
						homePageError
				)
		)
	}

	// Guards start against a second concurrent run; it is cleared by cancel and
	// runCancelWithError.
	internal val isRunning = AtomicBoolean(false)

	internal var devicesNearby: Boolean = false

	// Read by homePageError; a null or false value there blocks starting with strDevicesNearby.
	internal val nearbyDevicesLiveData = MutableLiveData<Boolean>(false)

	@Suppress("SuspiciousLazyInitCycle")
	private val startJobLiveData: MediatorLiveData<String> by lazy {
		createStartJobLiveData(this)
	}

	private val strTurnOnLocation: String by lazy {
		context.getString(R.string.add_k_auto_location)
	}

	private val strTurnOnBluetoothAdapter: String by lazy {
		context.getString(R.string.add_k_auto_ble)
	}

	private val strDevicesNearby: String by lazy {
		context.getString(R.string.add_k_auto_no_devices_nearby)
	}

	private val strPermissionsAreNotProvided: String by lazy {
		context.getString(R.string.add_k_auto_no_permissions)
	}

	private val strConnectionInProgress by lazy {
		context.getString(R.string.add_k_auto_connecting)
	}

	private val strTurnOffAutoMode by lazy {
		context.getString(R.string.add_k_auto_auto_mode)
	}

	private val strOpenDoorProcessRunning by lazy {
		context.getString(R.string.add_k_auto_in_process)
	}

	internal val strFailedToFindNearByDevice: String by lazy {
		context.getString(R.string.add_k_auto_s7_failed_to_find_nearby_device)
	}

	internal val strFailedToConnectNearByDevice: String by lazy {
		context.getString(R.string.add_k_error_connection_error)
	}

	internal val strFailedToRequestKey: String by lazy {
		context.getString(R.string.add_k_auto_s7_code_receive_restriction)
	}

	internal val strKeyReadEntityName: String by lazy {
		context.getString(R.string.add_k_auto_default_name)
	}

	internal val strUnexpectedAnswerPattern: String by lazy {
		context.getString(R.string.add_k_auto_s7_unexpected_answer_pattern)
	}

	internal val strReceivedPattern: String by lazy {
		context.getString(R.string.add_k_auto_s8_key_received_pattern)
	}

	internal val strReceivedAndSavedPattern: String by lazy {
		context.getString(R.string.add_k_auto_s8_key_received_and_saved_pattern)
	}

	internal val strReceivedButSafeFailed: String by lazy {
		context.getString(R.string.add_k_auto_s7_key_received_safe_failed_pattern)
	}

	internal val strCommonError: String by lazy {
		context.getString(R.string.add_k_auto_s7_common_error)
	}

	internal val strBring1: String by lazy {
		context.getString(R.string.add_k_auto_s8_r1)
	}

	internal val strBring2: String by lazy {
		context.getString(R.string.add_k_auto_s8_r2)
	}

	internal val strBring3: String by lazy {
		context.getString(R.string.add_k_auto_s8_r3)
	}

	// Permission controllers are looked up in the registry by name
	internal fun providePermissionsLiveData(): LiveData<Boolean> =
			when
			{
				// Build.VERSION_CODES.S is API 31, so API 31 and newer use the first controller
				// and API 30 and older use the second. The call throws IllegalArgumentException
				// when the registry returns no controller for the chosen name.
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ->
					"BluetoothConnectivityPermissionControllerApiLevel31AndHigher"
				else                                           ->
					"LocationAndBluetoothConnectivityPermissionControllerApiLevel30AndLower"
			}.let {
				featurePermissionControllerRegistry.controllerByName(it)
			}?.providePermissionLiveData()
					?: throw IllegalArgumentException("Required value was null.")

	// Computes the message that blocks starting, or null when starting is allowed. The checks run
	// in order, so the first failing one wins. For example, with Bluetooth off and location
	// services also off, the result is strTurnOnBluetoothAdapter. The getter throws if the scanner
	// requirements or the door process state have no value yet.
	internal val homePageError: String? get()
	{
		val scannerRequirements = scannerRequirementsLiveData.value
				?: throw IllegalArgumentException("Required value was null.")

		val locationEnabled = nearbyDevicesLiveData.value ?: false
		val permissionsEnabled = providePermissionsLiveData().value ?: false

		val iLockConnectionStatus: ILockConnectionLiveData.Model? =
				iLockConnectionLiveData.value

		val autoMode = workInBackgroundPreference.value ?: false

		val doorState = doorSequence.stateLiveData.value ?: throw
		IllegalArgumentException("Required value was null.")

		// Only these four states count as a running door process; any other state lets the check
		// fall through.
		val openDoorIsRunning = doorState is OpenDoorProcess.State.Started ||
				doorState is OpenDoorProcess.State.SearchingDevice ||
				doorState is OpenDoorProcess.State.ConnectingDevice ||
				doorState is OpenDoorProcess.State.SendingDoorKey
		return when
		{
			scannerRequirements.bluetoothState != BluetoothAdapter.STATE_ON   -> strTurnOnBluetoothAdapter
			!scannerRequirements.isLocationServicesEnabled                    -> strTurnOnLocation
			!locationEnabled                                                  -> strDevicesNearby
			!permissionsEnabled                                               -> strPermissionsAreNotProvided
			iLockConnectionStatus != null                                     &&
			(iLockConnectionStatus.isConnected() || iLockConnectionStatus.isConnectionInProgress()) -> strConnectionInProgress
			autoMode                                                          -> strTurnOffAutoMode
			openDoorIsRunning                                                 -> strOpenDoorProcessRunning
			else                                                              -> null
		}
	}

	override fun start()
	{
		// While a run is active, a second start does nothing, so only one runStart is in flight.
		if (isRunning.get())
			return

		isRunning.set(true)
		// Marks that a key is being fetched; cancel and runCancelWithError reset it to false.
		iLockGettingKeyLiveData.value = true
		cLauncher.start().launch {
			runStart(this@AddKeyAutoPresenter)
		}
	}

	internal fun cancelWithError(error: String)
	{
		cLauncher.start().launch {
			runCancelWithError(this@AddKeyAutoPresenter, error)
		}
	}

	override fun cancel()
	{
		// Removed before disconnecting, because the drop observer reacts to a lost connection by
		// calling cancelWithError, which would turn this reset into an Error state.
		iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
		masterDeviceManager.disconnectILock()
		cLauncher.stop()
		isRunning.set(false)
		iLockGettingKeyLiveData.value = false
		val homePageError = homePageError
		uiLiveData.value = AddKeyAutoContract.UIState.NotStarted(
				homePageError == null,
				homePageError
		)
	}

	// Throws if uiLiveData has no value; its lazy initializer always supplies one on first read.
	override fun getState(): AddKeyAutoContract.UIState =
			uiLiveData.value ?: throw IllegalArgumentException("Required value was null.")

	override fun subscribe()
	{
		// Starts the nearby-device scan that feeds nearbyDevicesLiveData.
		cLauncher.start().launch {
			runSubscribe(this@AddKeyAutoPresenter)
		}

		// The cast requires the view to also be a LifecycleOwner; otherwise it throws
		// ClassCastException.
		uiLiveData.observe(view as LifecycleOwner, Observer<AddKeyAutoContract.UIState> {
			view.renderState(it)
		})
		startJobLiveData.observe(view as LifecycleOwner, Observer<String?> {
			val state = uiLiveData.value!!
			// Blocking messages are applied only while idle, so a running or finished flow is not
			// overwritten by scan or permission updates.
			if (state is AddKeyAutoContract.UIState.NotStarted)
			{
				uiLiveData.value = AddKeyAutoContract.UIState.NotStarted(
						it == null,
						it
				)
			}
		})
	}

	override fun unsubscribe()
	{
		// Stops any running task and resets the state before the view's observers are detached.
		cancel()
		uiLiveData.removeObservers(view as LifecycleOwner)
		startJobLiveData.removeObservers(view as LifecycleOwner)
	}

	override fun attach(view: AddKeyAutoContract.View): AddKeyAutoPresenter
	{
		this.view = view
		// Injects all @Inject fields; the !! throws if the view has no application.
		view.getILockApplication()!!.iLockUsrComponent().inject(this)
		minRssiFilter = MinRssiToEmitFilter(signalStrengthSeekLiveDataPreference)
		return this
	}

	private lateinit var minRssiFilter: MinRssiToEmitFilter

	// Suspends until awaitAvailableDevice resumes the continuation with a device address. If the
	// caller is cancelled, the handler built by cancelScannerResultsChannel is invoked for the
	// scan channel.
	internal suspend fun waitForAvailableDevice(deviceName: String) = suspendCancellableCoroutine<String> { continuation ->
		val channel = masterDeviceManager.scannerResultsChannel
		continuation.invokeOnCancellation(cancelScannerResultsChannel(channel))

		cLauncher.start().launch {
			awaitAvailableDevice(
					channel,
					continuation,
					this@AddKeyAutoPresenter,
					deviceName
			)
		}
	}

	// Resumes the pending connect call with true on the first model that reports a connection, and
	// detaches itself. Resuming a continuation that has already been resumed throws
	// IllegalStateException; the catch still detaches the observer and logs the error.
	inner class ConnectionObserver(private val l: ILogger) :
			Observer<ILockConnectionLiveData.Model?>
	{
		/**
		 * Assigned by connectDevice before the observer is registered, so onChanged never sees it
		 * uninitialized.
		 */
		lateinit var continuation: Continuation<Boolean>

		override fun onChanged(t: ILockConnectionLiveData.Model?)
		{
			if (t != null)
			{
				if (t.isConnected())
				{
					try
					{
						iLockConnectionLiveData.removeObserver(this)
						continuation.resume(true)
					}
					catch (e: IllegalStateException)
					{
						iLockConnectionLiveData.removeObserver(this)
						l.e("Connection observer error:", e)
					}
				}
			}
		}
	}

	// Returns true once the lock reports a connection, or false when timeoutMS elapses first.
	// Other exceptions propagate. The finally block detaches the observer on the main thread in
	// every outcome, because the observer is registered with observeForever.
	internal suspend fun connectDevice(
			deviceAddress: String,
			timeoutMS: Long
	): Boolean
	{
		val connectionObserver = ConnectionObserver(l)
		return try
		{
			withTimeout(timeoutMS) {
				connectDevice(deviceAddress, connectionObserver)
			}
		}
		catch (e: TimeoutCancellationException)
		{
			false
		}
		finally
		{
			withContext(Dispatchers.Main) {
				finishConnectDevice(connectionObserver)
			}
		}
	}

	// The continuation is stored before the observer is registered so that the first connected
	// model can resume it. observeForever is posted to the main looper because LiveData observers
	// must be added on the main thread. connectILock is called directly on the caller's thread.
	internal suspend fun connectDevice(
			deviceAddress: String,
			connectionObserver: ConnectionObserver
	) = suspendCancellableCoroutine<Boolean> { continuation ->
		connectionObserver.continuation = continuation
		continuation.invokeOnCancellation(connectDeviceCancellation(connectionObserver))
		Handler(Looper.getMainLooper()).post {
			iLockConnectionLiveData.observeForever(connectionObserver)
		}
		masterDeviceManager.connectILock(deviceAddress, ILock.ConnectionType.UserConnection)
	}


	// Throws IllegalArgumentException when no lock is connected. Otherwise it opens a subscription
	// to the lock's notification channel and suspends until awaitNotification resumes with one
	// notification's bytes.
	internal suspend fun waitForNotification() =
			suspendCancellableCoroutine<ByteArray> { continuation ->
				val iLock = masterDeviceManager.getBLEManager().iLock
						?: throw IllegalArgumentException("Required value was null.")
				val notificationChannel = iLock.notificationChannel().openSubscription()
				continuation.invokeOnCancellation(cancelNotificationChannel(notificationChannel))

				cLauncher.start().launch {
					awaitNotification(notificationChannel, continuation, this@AddKeyAutoPresenter)
				}
			}

	companion object
	{
		// Four-byte prefixes that runStart matches: notifications starting with READ_EVENT_START
		// are skipped, and one starting with KEY_EVENT_START carries a key reading.
		internal val KEY_EVENT_START = byteArrayOf(0xcc.toByte(), 0x0b.toByte(), 0, 0x09)
		internal val READ_EVENT_START = byteArrayOf(0xcc.toByte(), 0x0d.toByte(), 0, 0)
	}

	internal fun getDeviceEmmitFilter() = deviceEmmitFilter

	private fun finishConnectDevice(observer: ConnectionObserver)
	{
		iLockConnectionLiveData.removeObserver(observer)
	}

	// The cancellation handler can run on any thread, so the observer removal is posted to the
	// main looper.
	private fun connectDeviceCancellation(observer: ConnectionObserver): (Throwable?) -> Unit = {
		Handler(Looper.getMainLooper()).post {
			iLockConnectionLiveData.removeObserver(observer)
		}
	}

	internal fun showConnectingStep1()
	{
		uiLiveData.value = AddKeyAutoContract.UIState.Connecting(AddKeyAutoContract.UIState.Connecting.SEARCHING)
	}

	internal fun showConnectingStep2()
	{
		uiLiveData.value = AddKeyAutoContract.UIState.Connecting(AddKeyAutoContract.UIState.Connecting.CONNECTING)
	}

	internal fun observeDropTaskConnection()
	{
		iLockConnectionLiveData.observeForever(dropTaskConnectionObserver)
	}

	internal fun showAwaitingCode(receivedCode: ByteArray)
	{
		// Shows the read code in hex with no saved key yet; the saved key is added by
		// showAwaitingCodeAndSaved.
		uiLiveData.value = AddKeyAutoContract.UIState.AwaitingCode(
				3,
				MessageFormat.format(
						strReceivedPattern,
						Hex.toPrettyHexString(receivedCode)
				),
				null
		)
	}

	internal fun showAwaitingCodeAndSaved(receivedCode: ByteArray, key: KeyModel)
	{
		// Signals the key list to refresh, since a new row was inserted.
		keyListUpdateRequiredLiveData.value = true
		uiLiveData.value = AddKeyAutoContract.UIState.AwaitingCode(
				3,
				MessageFormat.format(
						strReceivedAndSavedPattern,
						Hex.toPrettyHexString(receivedCode)
				),
				key
		)
		// Detached after success, so a later disconnect does not replace the success state with an
		// error.
		iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
	}
}

/**
 * Cancels the running task with an error as soon as the lock connection is lost.
 */
internal fun createDropTaskConnectionObserver(presenter: AddKeyAutoPresenter): Observer<ILockConnectionLiveData.Model?> =
		object : Observer<ILockConnectionLiveData.Model?>
		{
			override fun onChanged(t: ILockConnectionLiveData.Model?)
			{
				// A null model counts as a lost connection. The observer detaches itself first, so
				// it reports the loss only once.
				if (t == null || !t.isConnected())
				{
					presenter.iLockConnectionLiveData.removeObserver(this)
					presenter.cancelWithError(presenter.strFailedToConnectNearByDevice)
				}
			}
		}

/**
 * Builds the LiveData whose string, when not null, blocks starting while the screen is idle.
 */
internal fun createStartJobLiveData(presenter: AddKeyAutoPresenter): MediatorLiveData<String> =
		StartJobLiveDataLambda(presenter).invoke()

/**
 * Ends a run by showing the given error, disconnecting the lock and stopping cLauncher. The drop
 * observer is removed before the disconnect, for the same reason as in cancel. Because
 * cLauncher.stop can cancel the coroutine that calls this, the cleanup runs under NonCancellable.
 */
internal suspend fun runCancelWithError(presenter: AddKeyAutoPresenter, error: String)
{
	with(presenter) {
		// Cleanup must finish on the main thread even if the caller is cancelled
		withContext(Dispatchers.Main + NonCancellable) {
			iLockConnectionLiveData.removeObserver(dropTaskConnectionObserver)
			uiLiveData.value = AddKeyAutoContract.UIState.Error(error)
			masterDeviceManager.disconnectILock()
			cLauncher.stop()
			isRunning.set(false)
			iLockGettingKeyLiveData.value = false
		}
	}
}

/**
 * Finds the nearest lock, connects, asks it for a key code and reads the key the user presents to
 * the lock three times; the key is then saved.
 */
internal suspend fun runStart(presenter: AddKeyAutoPresenter)
{
	with(presenter) {
		withContext(Dispatchers.Main) { showConnectingStep1() }
		// A search that passes SEARCH_TIMEOUT yields null and ends the run with
		// strFailedToFindNearByDevice.
		val address = withTimeoutOrNull(AddKeyAutoContract.SEARCH_TIMEOUT) { waitForNearestDevice() }
		if (address == null)
		{
			runCancelWithError(this, strFailedToFindNearByDevice)
			return
		}

		withContext(Dispatchers.Main) { showConnectingStep2() }
		if (!connectDevice(address, AddKeyAutoContract.CONNECTION_TIMEOUT))
		{
			runCancelWithError(this, strFailedToConnectNearByDevice)
			return
		}
		// Registered only after a successful connection, so a drop during the connection attempt
		// is handled by the timeout rather than by this observer.
		withContext(Dispatchers.Main) { observeDropTaskConnection() }

		// Written by JobEventCollector while the job's filtered events are collected;
		// requestReceived stays 0 unless the collector writes it.
		val jobError = Ref.BooleanRef()
		val requestReceived = Ref.IntRef()
		FilteredFlow(jobManager.startJob(UserRequestCodeJob(injector))).collect(JobEventCollector(jobError, requestReceived))
		// A job error is checked first, then an explicit rejection; any other value except
		// ACCEPTED is reported with the number itself inserted into the pattern.
		when
		{
			jobError.element ->
			{
				runCancelWithError(this, strCommonError)
				return
			}
			requestReceived.element == UserRequestCodeJob.REJECTED ->
			{
				runCancelWithError(this, strFailedToRequestKey)
				return
			}
			requestReceived.element != UserRequestCodeJob.ACCEPTED ->
			{
				runCancelWithError(this, MessageFormat.format(strUnexpectedAnswerPattern, requestReceived.element))
				return
			}
		}

		// Each key event of the lock is one reading of the key; the third one gives the code.
		var receivedCode = ByteArray(0)
		for (reads in 0 until 3)
		{
			withContext(Dispatchers.Main) {
				when (reads)
				{
					0 -> showBring1Code()
					1 -> showBring2Code()
					else -> showBring3Code()
				}
			}
			var notification = waitForNotification()
			// Read events are skipped, so each loop pass ends only on a key event or on an
			// unexpected notification, which aborts the run.
			while (notification.startsWith(AddKeyAutoPresenter.READ_EVENT_START))
			{
				notification = waitForNotification()
			}
			if (!notification.startsWith(AddKeyAutoPresenter.KEY_EVENT_START))
			{
				runCancelWithError(this, strCommonError)
				return
			}
			// Keeps bytes 4 to 11, so a 12-byte key event yields its last 8 bytes; copyOfRange
			// throws if the notification is shorter than 12 bytes. Each pass overwrites
			// receivedCode, so the code from the third reading is kept and the earlier readings
			// are not compared.
			receivedCode = notification.copyOfRange(4, 12)
		}
		withContext(Dispatchers.Main) { showAwaitingCode(receivedCode) }

		val key = KeyModel()
		key.name = strKeyReadEntityName
		key.code = receivedCode
		key.creationTimestamp = System.currentTimeMillis()
		try
		{
			// The id comes from the insert; any Throwable from the mapper aborts the run with a
			// message that still shows the code in hex.
			key.id = (database.getMapper(KeyModel::class.java) as KeyMapper).insert(key)
		}
		catch (t: Throwable)
		{
			l.e("Failed to save the received key:", t)
			runCancelWithError(this, MessageFormat.format(strReceivedButSafeFailed, Hex.toPrettyHexString(receivedCode)))
			return
		}
		withContext(Dispatchers.Main) {
			showAwaitingCodeAndSaved(receivedCode, key)
			removeDropTaskObserver()
		}
	}
}

/**
 * Tells the presenter whether any lock is nearby, from the RSSI-filtered scan results.
 */
internal class SubscribeJob(val presenter: AddKeyAutoPresenter)
{
	suspend fun run()
	{
		// The channel is held in a Ref so that the finally block can pass it to
		// CancelSubscriptionAction.
		val subscription = Ref.ObjectRef<ReceiveChannel<ScanResult>>()
		subscription.element = presenter.masterDeviceManager.scannerResultsChannel
		try
		{
			// Collects only scan results that pass the RSSI filter, and reports them to the
			// presenter through NearbyDevicesCollector.
			MinRssiFilteredFlow(subscription.element.receiveAsFlow(), presenter.getDeviceEmmitFilter()).collect(NearbyDevicesCollector(this))
		}
		catch (e: CancellationException)
		{
		}
		finally
		{
			// NonCancellable lets the subscription cleanup finish even though the coroutine is
			// already cancelled.
			withContext(NonCancellable) {
				CancelSubscriptionAction(subscription)()
			}
		}
	}
}

internal suspend fun runSubscribe(presenter: AddKeyAutoPresenter) = SubscribeJob(presenter).run()

/**
 * Returns the cancellation handler that waitForAvailableDevice registers for the scan channel.
 */
internal fun cancelScannerResultsChannel(channel: ReceiveChannel<ScanResult>): (Throwable?) -> Unit =
		WaitForAvailableDeviceCancelHandler(channel)

/**
 * Returns the cancellation handler that waitForNotification registers for its notification
 * subscription.
 */
internal fun cancelNotificationChannel(channel: ReceiveChannel<Pair<BluetoothGattCharacteristic, ByteArray>>): (Throwable?) -> Unit =
		WaitForNotificationCancelHandler(channel)
