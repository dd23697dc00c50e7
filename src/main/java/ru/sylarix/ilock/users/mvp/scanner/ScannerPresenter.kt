/*
 * Binds a scanner screen to BLE scanning, lock connection state, the door-opening process and user
 * preferences. attach must run first: it stores the view, injects dependencies, hands them to the
 * permissions helper, obtains the key mapper and builds the RSSI filter. subscribe then starts
 * coroutines collecting RSSI values and scanner results, and registers LiveData observers with the
 * view cast to LifecycleOwner. unsubscribe stops the launcher and removes those observers. Door
 * opening works by submitting tasks to OpenDoorProcess, gated by its current state and by an
 * active key read from the database.
 */
package ru.sylarix.ilock.users.mvp.scanner

import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.talsaren.kab.model.FoundBleDevice
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.device.device.util.SystemUtils
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.MinRssiToEmitFilter
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry
import ru.sylarix.ilock.util.permissions.scan.IScannerPermissions
import ru.sylarix.ilock.util.permissions.scan.ScannerPermissionsHelper
import ru.sylarix.ilock.view.ILockCommonIcons

/**
 * Presenter to show operation vectors for scanning and service.
 */
class ScannerPresenter :
    ScannerContract.Presenter,
    IScannerPermissions by ScannerPermissionsHelper(
        R.string.perm_set_message_scanner_below_api_30,
        R.string.perm_set_message_scanner_higher_api_31
    ) {

    /**
     * Opened by navigateToLocationSettings to show the system location settings screen.
     */
    private val gpsOptionsIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)

    @Inject
    lateinit var systemUtils: SystemUtils

    @Inject
    lateinit var l: ILogger

    @Inject
    lateinit var iLockConnectionLiveData: ILockConnectionLiveData

    @Inject
    lateinit var scannerRequirementsLiveData: IBLERequirementsLiveData

    @Inject
    lateinit var masterDeviceManager: MasterBleDeviceManager

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var database: ILockUserDatabase

    @Inject
    lateinit var doorSequence: OpenDoorProcess

    @Inject
    lateinit var workInBackgroundPreference: WorkInBackgroundLiveDataPreference

    @Inject
    lateinit var showNotificationsLiveDataPreference: ScannerNotificationsLiveDataPreference

    @Inject
    lateinit var signalStrengthSeekLiveDataPreference: SignalStrengthSeekLiveDataPreference

    @Inject
    lateinit var showAboutDeviceLiveDataPreference: ShowAboutDeviceLiveDataPreference

    @Inject
    lateinit var featurePermissionControllerRegistry: FeaturePermissionControllerRegistry

    @Inject
    lateinit var icons: ILockCommonIcons

    /**
     * True when the background-work preference is on but background work is not allowed. Each
     * source recomputes the value. Example: preference true and permission live data false gives
     * true. It is lazy because it reads injected fields, which are only set in attach.
     */
    private val bgWarningVisibilityLiveData: MediatorLiveData<Boolean> by lazy {
        MediatorLiveData<Boolean>().apply {
            value = false
            addSource(bgPermissionController.providePermissionLiveData()) {
                value = !it && bgModeToggledOn()
            }
            addSource(workInBackgroundPreference) {
                value = !bgWorkEnabled() && (it ?: false)
            }
        }
    }


    /**
     * Set in attach. getActiveKey catches any Throwable, so a call before attach yields null
     * rather than a crash.
     */
    private lateinit var mapper: KeyMapper

    /**
     * A preference that has no value yet counts as off.
     */
    internal fun bgModeToggledOn() = workInBackgroundPreference.value ?: false

    /**
     * Assigned by attach. Every method reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var view: ScannerContract.View

    override fun requestScanPermissions() {
        view.activity()?.let { it.requestScanPermissions() }
    }

    override fun turnOnBluetooth(): Boolean {
        // The inner return leaves the method with the systemUtils result. The method gives false
        // only when there is no activity.
        return view.activity()?.let { return systemUtils.setBluetooth(true, it) } ?: false
    }

    override fun navigateToLocationSettings() {
        view.activity()?.startActivity(gpsOptionsIntent)
    }

    override fun connectDevice(device: FoundBleDevice): Boolean {
        // The connection is requested without waiting, so the method returns true whatever the
        // outcome.
        masterDeviceManager.connectILock(device.address, ILock.ConnectionType.UserConnection)
        return true
    }

    override fun searchDevices(search: Boolean) {
        if (search)
            view.playSearchAnimation()
        else
            view.stopSearchAnimation()
    }

    override fun requestBgPermissions() {
        view.activity()?.let {
            it.requestBGPermission()
        }
    }

    /**
     * An unset preference means notifications are shown, the same default that subscribe passes to
     * the view.
     */
    override fun shouldShowNotification(): Boolean =
        showNotificationsLiveDataPreference.value ?: true

    override fun setShouldShowNotification(shouldShow: Boolean) {
        showNotificationsLiveDataPreference.setPreference(shouldShow)
    }


    /**
     * Held in a field so subscribe can both register it and call it directly with the current
     * model.
     */
    private val requirementsObserver: Observer<IBLERequirementsLiveData.Model> = Observer {
        view.updateRequirements(it)
    }

    companion object {
        /**
         * One shared instance shown when device info sharing is off. deviceInfoLiveData's setValue
         * recognises it by identity.
         */
        private val DEVICE_INFO_STUB_OBJECT = ScannerContract.DeviceInfo("stub", null, true)
    }

    private val deviceInfoLiveData: LiveData<ScannerContract.DeviceInfo> by lazy {
        object : MediatorLiveData<ScannerContract.DeviceInfo>() {
            override fun setValue(value: ScannerContract.DeviceInfo) {
                // Values that are equal by DeviceInfo's equals are dropped, so repeated source
                // updates do not re-notify the view.
                if (value == this.value)
                    return

                // A new value without aboutDevice inherits the previous one, so a null note does
                // not clear the shown note; the incoming object itself is changed. The shared stub
                // of a switched-off share inherits nothing.
                if (value.aboutDevice == null && value !== DEVICE_INFO_STUB_OBJECT) {
                    // Example: the shown value has note "A" and the new value for the same address
                    // has a null note, so the new value takes "A".
                    value.aboutDevice = this.value?.aboutDevice
                }
                super.setValue(value)
            }
        }.apply {
            setValue(DEVICE_INFO_STUB_OBJECT)
            addSource(iLockConnectionLiveData) {
                // getDeviceInfo gives null when no device address is known. Nothing is set then,
                // so the last info stays shown after a disconnect.
                getDeviceInfo()?.let { setValue(it) }
            }
            addSource(showAboutDeviceLiveDataPreference) {
                getDeviceInfo()?.let { setValue(it) }
            }
        }
    }

    /**
     * Sharing off, or an unset preference counted as on, decides the stub first. Otherwise the
     * result is null without a connected device address, else a fresh DeviceInfo built from the
     * address and the note text.
     */
    override fun getDeviceInfo(): ScannerContract.DeviceInfo? {
        val sharePermission = showAboutDeviceLiveDataPreference.value ?: true
        if (!sharePermission)
            return DEVICE_INFO_STUB_OBJECT

        val v = iLockConnectionLiveData.value
        val address = v?.device?.address
        val note = v?.deviceNote?.toString()

        return if (address == null)
            null
        else
            ScannerContract.DeviceInfo(address, note, false)
    }

    /**
     * Reflects open door process state changes in the view.
     */
    private val serviceStateObserver: Observer<OpenDoorProcess.State> = Observer {
        // The requirements value may be null here; it is passed as is.
        view.updateServiceStateAnimation(it, scannerRequirementsLiveData.value)
        // Idle and Started clear the status text. Every other state shows its localized name and
        // manual flag.
        if (it is OpenDoorProcess.State.Idle || it is OpenDoorProcess.State.Started) {
            view.updateProcessStatus()
        } else {
            view.updateProcessStatus(it.localizedStateName, it.manual)
        }
    }

    private val cLauncher = CoroutineLauncher()

    override fun openWithDefaultKey(deviceAddress: String?) {
        // The key check comes first, so without an active key the process state is never
        // consulted.
        val code = getActiveKey()
        if (code == null) {
            view.activity().shortMessage(R.string.scanner_op_no_active_key)
            return
        }

        val state: OpenDoorProcess.State? = doorSequence.stateLiveData.value
        // A timeout after an accepted key means the lock already opened, so no new task is sent.
        if (state is OpenDoorProcess.State.RoutineTimeout && state.keyOk)
            view.activity().shortMessage(R.string.scanner_op_lock_is_opened)
        else if (state != null && state !is OpenDoorProcess.State.Idle && state !is OpenDoorProcess.State.Error &&
            state !is OpenDoorProcess.State.RoutineTimeoutDoorIsClosed && state !is OpenDoorProcess.State.RoutineTimeout
        )
            // Any state other than null, Idle, Error, RoutineTimeoutDoorIsClosed or RoutineTimeout
            // counts as busy. Example: Error falls through to a new open request.
            view.activity().shortMessage(strInProgress)
        else
            openServiceRequest(code, deviceAddress)
    }

    override fun cancelOpen() {
        // Stopping a non-manual run also switches background work off. A null state leaves the
        // preference alone. StopTask is submitted in every case.
        if (doorSequence.stateLiveData.value?.manual == false) {
            workInBackgroundPreference.value = false
        }

        doorSequence.submitTask(OpenDoorProcess.Task.StopTask())
    }

    private fun openServiceRequest(code: ByteArray, deviceAddress: String? = null) {
        doorSequence.submitTask(OpenDoorProcess.Task.OpenTask(code, deviceAddress, true))
    }

    /** @return active key code or null if there is none or the lookup failed.*/
    private fun getActiveKey(): ByteArray? {
        // Any failure, including a database error, is logged and reported as no key.
        try {
            mapper.getActiveKey()?.let {
                return it.code
            }
        } catch (t: Throwable) {
            l.e("Database error: ", t)
            return null
        }

        return null
    }

    override fun subscribe() {

        // Observe RSSI and scanner results
        cLauncher.start().launch {
            // The child launch lets the RSSI collection run alongside the scanner-results
            // collection, since each collect suspends until its flow ends.
            launch {
                observeRSSI()
            }
            observeScannerResults()
        }

        // Observer permissions.
        scannerPermissionsController.providePermissionLiveData().observe(view as LifecycleOwner) {
            // A null warning tells the view that scan permissions are granted.
            view.onScanPermissionsStateChanged(
                if (it) null else strScanPermissionsWarning
            )
        }

        // Observer bluetooth requirements.
        scannerRequirementsLiveData.observe(view as LifecycleOwner, requirementsObserver)
        // Pushes the current model, or the default one, at once so the view does not wait for the
        // next change.
        requirementsObserver.onChanged(
            scannerRequirementsLiveData.value ?: scannerRequirementsLiveData.defaultModel()
        )

        doorSequence.stateLiveData.observe(view as LifecycleOwner, serviceStateObserver)
        // The non-null assertion requires the process state live data to already hold a value;
        // otherwise this throws.
        serviceStateObserver.onChanged(doorSequence.stateLiveData.value!!)

        // Observing here is what first creates the lazy mediator and attaches its sources.
        deviceInfoLiveData.observe(view as LifecycleOwner, { deviceInfo ->
            view.showDeviceStateInfo(deviceInfo)
        })

        bgWarningVisibilityLiveData.observe(view as LifecycleOwner, {
            view.setBackgroundWarning(it)
        })

        showNotificationsLiveDataPreference.observe(view as LifecycleOwner, {
            view.showNotifications(it ?: true)
        })
    }

    /**
     * removeObservers drops every observer owned by the view on each live data. Once the mediators
     * lose their observers they stop listening to their sources.
     */
    override fun unsubscribe() {
        cLauncher.stop()
        scannerRequirementsLiveData.removeObservers(view as LifecycleOwner)
        deviceInfoLiveData.removeObservers(view as LifecycleOwner)
        doorSequence.stateLiveData.removeObservers(view as LifecycleOwner)
        scannerPermissionsController.providePermissionLiveData().removeObservers(view as LifecycleOwner)
        bgWarningVisibilityLiveData.removeObservers(view as LifecycleOwner)
        showNotificationsLiveDataPreference.removeObservers(view as LifecycleOwner)
    }

    override fun attach(view: ScannerContract.View): ScannerPresenter {
        // The view is stored before injection, and injection comes before the steps below, which
        // all read injected fields.
        this.view = view

        view.getILockApplication()!!.apply {
            iLockUsrComponent().inject(this@ScannerPresenter)
        }

        setDependencies(context, featurePermissionControllerRegistry, systemUtils)

        // The cast throws ClassCastException if the database returns another mapper type.
        mapper = database.getMapper(KeyModel::class.java) as KeyMapper
         minRssiFilter =  MinRssiToEmitFilter(signalStrengthSeekLiveDataPreference)

        return this
    }

    /**
     * Built in attach from the signal-strength preference and applied to every scanner result
     * batch.
     */
    lateinit var minRssiFilter : MinRssiToEmitFilter

    /** RSSI observer. */
    internal suspend fun observeRSSI() {
        // Suspends until cancelled. No switch to Dispatchers.Main is made here, unlike in
        // observeScannerResults.
        masterDeviceManager.bleManager.rssi.collect {
            view.updateRSSI(it)
        }
    }

    /** Scanner results observer. */
    internal suspend fun observeScannerResults() {
        val subscription = masterDeviceManager.scannerResultsChannel
        try {
            // Each batch from the manager's channel is filtered by the minimum-RSSI preference
            // before being shown on the main thread.
            subscription.receiveAsFlow()
                .map {
                    // Extract by user preference.
                    minRssiFilter.map(it)
                }.collect {
                    withContext(Dispatchers.Main) {
                        view.showAvailableDevices(it.foundBleDevices)
                    }
                }
        } catch (e: CancellationException) {
            // Cancellation just ends observing.
        } finally {
            // NonCancellable lets the channel be cancelled even though the coroutine itself is
            // already cancelled.
            withContext(NonCancellable) {
                subscription.cancel()
            }
        }
    }

    override fun disconnectDeviceIfAny() {
        // Disconnects only when the connection live data currently holds a device.
        iLockConnectionLiveData.value?.device?.let {
            masterDeviceManager.disconnectILock()
        }
    }

    /**
     * Lazy because context is injected only in attach.
     */
    private val strInProgress: String by lazy {
         context.getString(R.string.scanner_op_in_progress)
    }
}
