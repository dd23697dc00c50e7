/*
 * Runs one door-opening attempt at a time against a BLE lock and reports its progress as a stream
 * of states. Callers pass open or stop tasks to submitTask, which drops repeats; a throttled Rx
 * subject then hands them to start or stop on the main thread. Each start builds a fresh
 * SupervisorJob and IO scope and launches a state collector, a scan monitor and the routine: drop
 * any existing connection, find the lock by scanning unless an address is given, connect, send the
 * key, then wait for the lock to leave scan range. isRunning, state and scannerSubscription are
 * shared by the Rx handler, the routine and the scan collector.
 */
package ru.sylarix.ilock.users

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.subjects.PublishSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.UserAuthorizationJob
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference
import ru.sylarix.ilock.users.util.MinRssiToEmitFilter
import ru.sylarix.ilock.util.log.ILogger

/**
 * The constructor injects through the user component and subscribes to the task subject, so the
 * instance handles tasks from construction on.
 */
class OpenDoorProcess(
    private val context: Context,
    private val masterDeviceManager: MasterBleDeviceManager,
    private val injector: CoreModule.Injector,
    private val jobManager: JobManager,
    private val autoConnectSignalStrengthLiveDataPreference: AutoConnectSignalStrengthLiveDataPreference,
    private val connectionLiveData: ILockConnectionLiveData,
    signalStrengthSeekLiveData: SignalStrengthSeekLiveDataPreference,
    loggerFactory: ILogger
) {
    /**
     * Job of the current run. start replaces it and stop cancels it; coroutineContext reads it
     * with !!, so reading it before the first start throws.
     */
    private var job: Job? = null
    /**
     * Every scan batch passes through this filter before the device-name and RSSI checks in
     * monitorScans.
     */
    private val deviceEmmitFilter =
        MinRssiToEmitFilter(signalStrengthSeekLiveData)
    private val logger = loggerFactory.newInstance()
    /**
     * Last task that submitTask accepted. Rejected tasks never replace it.
     */
    private var lastTask: Task? = null

    /**
     * Scope of the most recent run, set in start; the delayed state switch in openDoorRoutine
     * launches into it.
     */
    private lateinit var scope: CoroutineScope

    private val taskSubject = PublishSubject.create<Task>()
    private val taskDisposable: Disposable

    /**
     * Set in start and cleared when the routine ends, fails or is stopped. submitTask, the task
     * handler and the key-job filter all read it.
     */
    private val isRunning = AtomicBoolean(false)

    /**
     * Starts as Idle and ignores an Idle set over an Idle. For example, when the routine has
     * published Idle and a stop then sets Idle again, observers see only one. Only setValue is
     * filtered.
     */
    private val _stateLiveData: MutableLiveData<State> by lazy {
        object : MutableLiveData<State>(State.Idle(context, true)) {
            override fun setValue(value: State) {
                if (this.value is State.Idle && value is State.Idle)
                    return // Повторный Idle не публикуется.
                super.setValue(value)
            }
        }
    }
    val stateLiveData: LiveData<State>
        get() = _stateLiveData

    /**
     * The routine writes each step here and collectStates copies it to the LiveData. A StateFlow
     * keeps only the latest value, so a slow collector can skip steps. The value is not reset
     * between runs; submitTask reads it to judge whether a repeated task may restart.
     */
    private val state = MutableStateFlow<State>(
        State.Idle(context, false)
    )


    init {
        ILockUserApplication.userComponent.inject(this)

        logger.setTag("IODS")

        // To prevent floodinng with requests simply repeat one request at least after X ms.
        taskDisposable = taskSubject
            .throttleLatest(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Task>() {
                // A new open task while a run is active first stops that run, which disconnects,
                // cancels its job and sets Idle, then starts again. A stop task only stops.
                override fun onNext(t: Task) {
                    if (t is Task.OpenTask) {
                        if (isRunning.get()) {
                            stop()
                        }
                        start(t.key, t.deviceAddress, t.manual)
                    } else if (t is Task.StopTask) {
                        stop()
                    }
                }

                // Under RxJava rules, this observer receives no further tasks after onError.
                override fun onError(e: Throwable) {
                    loggerFactory.e("Error on task disposable", e)
                }

                override fun onComplete() {

                }

            })
    }

    /**
     * Filters tasks before they reach the subject. A stop task always passes. While a manual open
     * runs, an automatic open is dropped. An identical open task (same key bytes, address and
     * manual flag) is dropped while the run is active, unless the state shows a timeout or error.
     * For example, a repeated manual tap during SendingDoorKey is ignored, but the same tap during
     * RoutineTimeout restarts the run.
     */
    @Synchronized
    fun submitTask(task: Task) {
        val previousTask = lastTask

        if (previousTask is Task.OpenTask && task is Task.OpenTask) {
            if (previousTask.manual && !task.manual && isRunning.get()) {
                return
            }

            if (previousTask == task) {
                if (!previousTask.manual && !task.manual && isRunning.get()) {
                    return
                }
                val currentState = state.value
                // The routine has reached its timeout or error stage, so repeating the task may
                // start a new attempt.
                val isTaskObsolete = when (currentState) {
                    is State.RoutineTimeoutDoorIsClosed,
                    is State.RoutineTimeout,
                    is State.Error -> true
                    else -> false
                }

                if (isRunning.get() && !isTaskObsolete) {
                    return
                }
            }
        }


        // Recorded only when the task is forwarded, so the next call compares against what was
        // actually sent.
        lastTask = task
        taskSubject.onNext(task)
    }


    @Synchronized
    private fun start(key: ByteArray, deviceAddress: String?, manual: Boolean) {
        // Set before anything launches, so a submitTask arriving at once already sees a running
        // process.
        isRunning.set(true)

        // The job must be replaced before the scope is built, because coroutineContext reads it.
        // Each run gets its own SupervisorJob, so stopping cancels only this run; the state and
        // scan collectors of an ended run go with its job.
        job?.cancel()
        job = SupervisorJob()

        try {
            scope = CoroutineScope(coroutineContext)
            scope.launch {
                collectStates()
            }
            // Passing the context again keeps this coroutine a child of the same run job on IO.
            scope.launch(coroutineContext) {
                startOpenDoor(key, deviceAddress, manual)
            }
        } catch (t: Throwable) {
            masterDeviceManager.disconnectILock()
            isRunning.set(false)
            t.printStackTrace()
        }
    }

    /**
     * Launches the scan monitor as a child of the run job, then runs the routine in the same
     * coroutine. The monitor keeps running after the routine returns, until the job is cancelled.
     */
    private suspend fun CoroutineScope.startOpenDoor(
        key: ByteArray,
        deviceAddress: String?,
        manual: Boolean
    ) {
        try {
            launch {
                monitorScans()
            }
            openDoorRoutine(key, deviceAddress, manual)
        } catch (e: Throwable) {
            e.printStackTrace()
            // Uses Main because reportStartFailure writes the LiveData with setValue.
            withContext(Dispatchers.Main) { reportStartFailure(e, manual) }
            masterDeviceManager.disconnectILock()
            isRunning.set(false)
        }
    }

    /**
     * Writes the LiveData directly, skipping the state flow. Code 0 marks a failure thrown from
     * the routine, as opposed to codes 1 and 2 from disconnectOnError.
     */
    private fun reportStartFailure(e: Throwable, manual: Boolean) {
        _stateLiveData.value = State.Error(context, Error(e.toString(), e), manual, 0)
    }

    /**
     * Publishes every state of the routine to [stateLiveData].
     */
    private suspend fun CoroutineScope.collectStates() {
        state.collect {
            // A cancelled run stops publishing, so a stale state cannot overwrite the Idle that
            // stop sets.
            ensureActive()
            withContext(Dispatchers.Main) {
                _stateLiveData.value = it
            }
        }
    }

    /**
     * Hands the scan results to the subscription the routine waits on: each device of its name,
     * for the search only those strong enough. The threshold is re-read per batch. Manual mode
     * always uses -90, as does an unset preference.
     */
    private suspend fun monitorScans() {
        // Each batch goes only to the current subscription and only while it is scanning. A search
        // uses the auto-connect threshold in automatic mode. For example, with a preference of
        // -75, a lock at -80 is found in manual mode (-90) but not in automatic mode. A non-search
        // subscription accepts any RSSI.
        val scansChannel = masterDeviceManager.scannerResultsChannel
        try {
            scansChannel.receiveAsFlow().map { deviceEmmitFilter.map(it) }.collect { tableResult ->
                val subscription = scannerSubscription ?: return@collect
                val minRssi = if (!subscription.search) Int.MIN_VALUE
                else if (state.value.manual) -90 else autoConnectSignalStrengthLiveDataPreference.value ?: -90

                tableResult.foundBleDevices.filter { result ->
                    subscription.deviceName == result.name && result.rssi >= minRssi
                }.forEach {
                    if (subscription.isScanning()) subscription.deviceFound(it.address)
                }
            }
        } finally {
            // The channel is cancelled even when the collector ends through cancellation.
            withContext(NonCancellable) {
                scansChannel.cancel()
            }
        }
    }

    /**
     * Called from the task handler on the main thread, which the LiveData write in
     * cancelCoroutineJob needs.
     */
    @Synchronized
    private fun stop() {
        cancelCoroutineJob()
    }

    private fun cancelCoroutineJob() {
        // The connection is dropped before the job is cancelled, then the state goes to Idle and
        // the running flag is cleared.
        masterDeviceManager.disconnectILock()
        // A stop can arrive before any start, when there is no job yet.
        job?.cancel()
        _stateLiveData.value =
            State.Idle(context, true)

        isRunning.set(false)
    }

    /**
     * Runs one attempt from start to end and moves state through Started, SearchingDevice,
     * ConnectingDevice, SendingDoorKey, then RoutineTimeout or Error, and finally Idle.
     */
    private suspend fun openDoorRoutine(key: ByteArray, device: String?, manual: Boolean) {
        state.value = State.Started(context, manual)


        // A null connection value counts as not connected. Otherwise the old link is dropped and
        // the routine waits 1 s before searching.
        if (connectionLiveData.value?.isDisconnected() == false) {
            masterDeviceManager.disconnectILock()

            delay(1_000)
        }

        state.value = State.SearchingDevice(context, manual)

        // A given address skips scanning; otherwise the routine suspends until a lock named iLock
        // is found, with no time limit.
        val address = device ?: waitForAvailableDevice("iLock", manual)

        state.value = State.ConnectingDevice(context, manual)

        val deviceIsConnected = connectDevice(
            address,
            5_000L
        )

        if (!deviceIsConnected) {
            val stateName = context.getString(R.string.state_door_error_failed_to_connect)
            disconnectOnError(stateName, manual, 1)
            return // Couldn't connect to device
        }


        // keySent records whether the lock answered at all; keyOk records whether it accepted the
        // key.
        var keySent = false
        var keyOk = false

        state.value = State.SendingDoorKey(context, manual)

        jobManager.startJob(
            UserAuthorizationJob(injector, key)
        ).filter {
            // Once a stop clears isRunning, events of the old job are ignored.
            isRunning.get()
        }.collect { event ->
            logger.i("Open door command stat: " + event.jobResult.toString())
            // Every event is logged, but only a Finished result counts.
            if (event.jobResult is JobResult.Finished) {
                logger.e(event.jobResult.result.toString())
                // Result 1 means the key was accepted and -1 that it was rejected. Any other
                // value, or no Finished event, leaves keySent false and leads to error code 2.
                when (event.jobResult.result?.result) {
                    1 -> {
                        keySent = true
                        keyOk = true
                    }
                    -1 -> {
                        keySent = true
                        keyOk = false
                    }
                }
            }
        }


        if (!keySent) {
            val stateName = context.getString(R.string.state_door_error_failed_to_send_key)
            disconnectOnError(stateName, manual, 2)
            return // Couldn't send key
        }

        // After the answer the link is no longer needed. The routine goes on only to track when
        // the lock leaves range.
        masterDeviceManager.disconnectILock()

        val newState = State.RoutineTimeout(context, keyOk, manual)
        state.value = newState

        // Once the routine timeout state is outdated, switch to the "door is closed" waiting state
        scope.launch {
            delay(4_000)
            if (state.value === newState) {
                state.value = State.RoutineTimeoutDoorIsClosed(context, keyOk, manual)
            }
        }

        // The returned value is ignored. The call only blocks until the lock has left scan range.
        waitUntilDeviceGone("iLock", address)

        state.value =
            State.Idle(context, manual)

        isRunning.set(false)
    }

    /**
     * Shows the error for 5 s, then goes Idle. isRunning stays true during the delay, but
     * submitTask treats the Error state as obsolete, so the same task can restart at once.
     */
    private suspend fun disconnectOnError(stateName: String, manual: Boolean, code: Int) {
        state.value = State.Error(context, Error(stateName, null), manual, code)
        masterDeviceManager.disconnectILock()
        delay(5000)

        state.value = State.Idle(context, manual)
        isRunning.set(false)
    }

    /**
     * Polls once a second and treats the lock as present while it was seen within the last 15 s.
     * The clock starts at subscription, so the wait is at least 15 s. For example, if the lock was
     * last seen at 10 s, the first check after 25 s ends the loop, at about 26 s. Subscribing
     * replaces any search subscription.
     */
    private suspend fun waitUntilDeviceGone(deviceName: String, deviceAddress: String): Boolean {
        var deviceIsVisible: Boolean
        val timeOfLastScanResult = AtomicLong(System.currentTimeMillis())

        val scanSubscription = object : ScannerSubscription(deviceName) {
            override fun deviceFound(device: String) {
                if (device == deviceAddress) {
                    timeOfLastScanResult.set(System.currentTimeMillis())
                }
            }
        }
        scanSubscription.subscribe()
        do {
            delay(1000)

            val doorDeviceDisconnectDelayMs = 15_000

            deviceIsVisible =
                (System.currentTimeMillis() - doorDeviceDisconnectDelayMs) <= timeOfLastScanResult.get()
        } while (deviceIsVisible)

        scanSubscription.unsubscribe()

        return true
    }

    /**
     * Returns true only when the observer resumes with a connection within the timeout. A timeout
     * returns false. Disconnected events never fail the attempt early.
     */
    private suspend fun connectDevice(deviceAddress: String, timeoutMS: Long): Boolean {
        val observer = ConnectionObserver(logger)
        try {
            return withTimeout(timeoutMS) {
                connectDevice(deviceAddress, observer)
            }
        } catch (_: TimeoutCancellationException) {
            // Ignore

        } finally {
            // LiveData observers must be added and removed on the main thread. For that reason
            // both are done on Main, even after a timeout or a stop (NonCancellable).
            withContext(NonCancellable + Dispatchers.Main) {
                connectionLiveData.removeObserver(observer)
            }

        }

        return false
    }

    /**
     * The continuation is stored before the observer is registered, so the first connected event
     * can resume it. LiveData gives a new observer its current value, so an existing connection
     * resumes at once. Registration is posted to the main looper, as LiveData requires.
     */
    private suspend fun connectDevice(
        deviceAddress: String,
        observer: ConnectionObserver
    ): Boolean = suspendCancellableCoroutine<Boolean> { continuation ->
        observer.continuation = continuation
        Handler(Looper.getMainLooper()).post {
            connectionLiveData.observeForever(observer)
        }

        masterDeviceManager.connectILock(
            deviceAddress,
            ILock.ConnectionType.UserConnection
        )
    }

    /**
     * The first lock that passes the search threshold resumes the wait. The routine has already
     * set SearchingDevice, so the state is published again as a new instance.
     */
    private suspend fun waitForAvailableDevice(deviceName: String, manual: Boolean): String {
        val availableIlockAddress = suspendCancellableCoroutine<String> { continuation ->
            state.value = State.SearchingDevice(context, manual)
            object : ScannerSubscription(deviceName, search = true) {
                override fun deviceFound(device: String) {
                    // Unsubscribing first means only the first found device resumes the
                    // continuation; a cancelled one no longer needs a value.
                    unsubscribe()
                    if (continuation.isActive) {
                        continuation.resume(device)
                    }
                }
            }.subscribe()
        }
        return availableIlockAddress
    }


    /**
     * Each run's coroutines are children of its own job and run on the IO dispatcher.
     */
    private val coroutineContext: CoroutineContext
        get() = job!! + Dispatchers.IO

    data class Error(val message: String, val tr: Throwable?)

    /**
     * The display text is resolved from resources when the state is created. isObsolete is false
     * by default and is overridden only by SendingDoorKey and RoutineTimeout, which report true 4
     * s after creation.
     */
    sealed class State(
        val context: Context,
        val localizedStateName: String,
        var manual: Boolean
    ) {
        open val isObsolete: Boolean
            get() = false


        class Idle(context: Context, manual: Boolean) :
            State(
                context,
                context.getString(R.string.state_idle),
                manual
            )

        class Started(context: Context, manual: Boolean) :
            State(
                context,
                context.getString(R.string.state_started),
                manual
            )

        class SearchingDevice(context: Context, manual: Boolean) :
            State(
                context,
                context.getString(R.string.state_searching),
                manual
            )

        class ConnectingDevice(context: Context, manual: Boolean) :
            State(
                context,
                context.getString(R.string.state_connecting),
                manual
            )

        class SendingDoorKey(context: Context, manual: Boolean) :
            State(
                context,
                context.getString(R.string.state_sending_key),
                manual
            ) {
            private val timestamp = System.currentTimeMillis()

            override val isObsolete: Boolean
                get() = System.currentTimeMillis() - timestamp > 4_000

        }

        class RoutineTimeout(context: Context, val keyOk: Boolean, manual: Boolean) :
            State(
                context,
                if (keyOk) {
                    context.getString(R.string.state_door_opened_waiting_now)

                } else {
                    context.getString(R.string.state_door_closed_waiting_now)
                },
                manual
            ) {
            override val isObsolete: Boolean
                get() = System.currentTimeMillis() - timestamp > 4_000

            private val timestamp = System.currentTimeMillis()
        }

        class RoutineTimeoutDoorIsClosed(
            context: Context,
            keyOk: Boolean,
            manual: Boolean,
        ) : State(
            context,
            if (keyOk) {
                context.getString(R.string.state_door_opened_waiting_now)

            } else {
                context.getString(R.string.state_door_closed_waiting_now)
            },
            manual
        )

        /**
         * The shown text is the cs_error string followed by the error message. The code is only
         * logged.
         */
        class Error(context: Context, error: OpenDoorProcess.Error, manual: Boolean, code: Int) :
            State(
                context,
                context.getString(R.string.cs_error) + error.message,
                manual
            ) {
            init {
                Log.e("Errr", "Code is " + code)
            }
        }
    }

    sealed class Task {
        /**
         * Compares by creation time, so two separate stop tasks are equal only if they read the
         * same System.nanoTime value. Deduplication in submitTask applies only to open tasks.
         */
        class StopTask : Task() {
            private val nanoTime = System.nanoTime()

            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                other as StopTask
                return nanoTime == other.nanoTime
            }

            override fun hashCode(): Int {
                return nanoTime.hashCode()
            }
        }

        data class OpenTask(
            val key: ByteArray,
            val deviceAddress: String?,
            val manual: Boolean
        ) : Task() {
            /**
             * Compares the key by content, since ByteArray equality is by identity. hashCode uses
             * contentHashCode to match, so identical taps compare equal in submitTask.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                other as OpenTask
                if (!key.contentEquals(other.key)) return false
                if (deviceAddress != other.deviceAddress) return false
                return manual == other.manual
            }

            override fun hashCode(): Int {
                var result = key.contentHashCode()
                result = 31 * result + (deviceAddress?.hashCode() ?: 0)
                result = 31 * result + manual.hashCode()
                return result
            }
        }
    }

    /**
     * Resumes the connect wait with true on the first connected model and ignores every other
     * model. A later connected event makes resume throw IllegalStateException, which is caught and
     * logged.
     */
    class ConnectionObserver(private val logger: ILogger) :
        Observer<ILockConnectionLiveData.Model?> {
        lateinit var continuation: Continuation<Boolean>

        override fun onChanged(t: ILockConnectionLiveData.Model?) {
            if (t?.isConnected() == true) {
                try {
                    continuation.resume(true)
                } catch (ignored: IllegalStateException) {
                    logger.e("Connection observer error:", ignored)

                }
            }
        }
    }

    /**
     * The subscription the routine waits on; [monitorScans] feeds it.
     */
    private var scannerSubscription: ScannerSubscription? = null

    /**
     * An inner class, so subscribe sets the outer scannerSubscription. The latest subscribe
     * replaces the previous one. unsubscribe only clears the flag and keeps the reference, and
     * monitorScans checks that flag before delivering. By default, finding a device ends the
     * subscription.
     */
    private abstract inner class ScannerSubscription(val deviceName: String, val search: Boolean = false) {
        private val isScanning = AtomicBoolean(false)

        open fun subscribe() {
            isScanning.set(true)
            scannerSubscription = this

        }

        open fun unsubscribe() {
            isScanning.set(false)
        }

        fun isScanning(): Boolean = isScanning.get()

        open fun deviceFound(device: String) {
            unsubscribe()
        }
    }
}
