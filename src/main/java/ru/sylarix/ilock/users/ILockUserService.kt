/*
 * Runs a sticky foreground service that keeps the device partly awake and opens doors with a
 * stored key while background work is enabled. start() registers permanent observers on the
 * Bluetooth/location requirements, the door-process state, the notification model and a mediator,
 * and starts three repeating coroutines. stop() removes those observers, releases the wake lock
 * and leaves the foreground. The mediator recomputes nextKeyToOpen whenever its sources change,
 * and its observer submits an open task for each non-null key. Destroy, low memory and task
 * removal all call stop() and then broadcast RESTART if the background preference is true.
 */
package ru.sylarix.ilock.users

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.PowerManager

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

import javax.inject.Inject

import kotlinx.coroutines.delay

import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.device.device.util.SystemUtils
import ru.sylarix.ilock.users.model.KeyListChangedLiveData
import ru.sylarix.ilock.users.model.ServiceNotificationLiveData
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.ILockNotificationManager
import ru.sylarix.ilock.users.util.Scanner
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.BitmapUtils
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.log.ILogger

class ILockUserService : Service() {
    companion object {
        /**
         * 600000 ms, or ten minutes. It is both the wake-lock timeout and the renewal loop's
         * delay, so each lock is replaced about when it expires.
         */
        private const val WAKE_LOCK_TIMEOUT = 10 * 60 * 1000L
    }

    /**
     * The names serve as intent action strings: onStartCommand compares against them, and
     * restartIfNecessary sends RESTART.
     */
    enum class Action {
        START,
        STOP,
        RESTART
    }

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var scannerRequirements: IBLERequirementsLiveData

    @Inject
    lateinit var notificationLiveData: ServiceNotificationLiveData

    @Inject
    lateinit var workInBackgroundLiveDataPreference: WorkInBackgroundLiveDataPreference

    @Inject
    lateinit var scanner: Scanner

    @Inject
    lateinit var usericons: UserIcons

    @Inject
    lateinit var l: ILogger

    @Inject
    lateinit var database: ILockUserDatabase

    @Inject
    lateinit var notifications: ILockNotificationManager

    @Inject
    lateinit var doorSequence: OpenDoorProcess

    @Inject
    lateinit var systemUtils: SystemUtils

    @Inject
    lateinit var keyListChangedLiveData: KeyListChangedLiveData

    private val keyMapper: KeyMapper

    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Injection happens during construction, before onCreate. It must come first because l and
     * database are lateinit and are used on the next two lines.
     */
    init {
        ILockUserApplication.userComponent.inject(this)
        l.setTag(this::class.java.canonicalName!!)
        keyMapper = (database.getMapper(KeyModel::class.java)) as KeyMapper
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        l.i("On start command")
        // A null intent, which the system delivers when it restarts this sticky service after
        // killing the process, counts as START. RESTART and unknown actions behave like START.
        (intent ?: Intent(Action.START.name)).let {
            when {
                it.action == Action.START.name -> start()
                it.action == Action.STOP.name -> stop()
                it.action == Action.RESTART.name -> start()
                else -> start()
            }
        }

        // Sets the default notification as the foreground notification after every command.
        startForeground(ILockNotificationManager.NOTIFICATION_ID, notifications.getDefaultNotification(false))

        return START_STICKY
    }

    /**
     * Going foreground right at creation gives the service its notification before any command is
     * handled.
     */
    override fun onCreate() {
        super.onCreate()
        l.i("Service created (onCreate)")
        startForeground(ILockNotificationManager.NOTIFICATION_ID, notifications.getDefaultNotification(false))
    }

    override fun onDestroy() {
        l.i("Service destroyed")
        stop()
        restartIfNecessary()
        super.onDestroy()
    }

    override fun onLowMemory() {
        l.i("ON LOW MEM")
        stop()
        restartIfNecessary()
        super.onLowMemory()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        l.i("ON TASK REMOVED")
        stop()
        restartIfNecessary()
        super.onTaskRemoved(rootIntent)
    }

    /**
     * The broadcast is explicit, aimed at ILockBroadcastRestartReceiver. A null preference value
     * counts as off.
     */
    private fun restartIfNecessary() {
        if (workInBackgroundLiveDataPreference.value == true) {
            Intent().apply {
                action = Action.RESTART.name
                setClass(this@ILockUserService, ILockBroadcastRestartReceiver::class.java)
                sendBroadcast(this)
            }
        }
    }

    /**
     * Guards start() so that repeated START or RESTART commands do not register observers twice or
     * launch duplicate loops. stop() clears it.
     */
    private var isRunning = false

    private fun start() {
        if (isRunning) {
            return
        }
        isRunning = true

        // observeForever is needed because the service is not used as a lifecycle owner here. Each
        // observer must therefore be removed in stop() or it outlives the service.
        scannerRequirements.observeForever(requirementsObserver)
        doorSequence.stateLiveData.observeForever(doorOpeningStateObserver)
        notificationLiveData.observeForever(notificationObserver)
        // Observing the mediator makes it active. Its addSource callbacks run only while it has an
        // active observer, so this line is what turns on key recomputation.
        serviceWatchDogCompositeLiveData.observeForever(serviceWatchDogObserver)

        //periodically renews the partial wake lock
        cLauncher.start().launch {
            while (true) {
                wakeLock?.let { wl ->
                    if (wl.isHeld) {
                        wl.release()
                    }
                }
                val pl = (getSystemService(Context.POWER_SERVICE) as PowerManager)
                val nl = pl.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "${pl::class.java.canonicalName}::lock"
                )
                nl.acquire(WAKE_LOCK_TIMEOUT)
                wakeLock = nl
                delay(WAKE_LOCK_TIMEOUT)
            }
        }

        // A heartbeat log every two seconds while running.
        cLauncher.start().launch {
            while (true) {
                l.i("Service running: ${System.currentTimeMillis()}")
                delay(2000)
            }
        }

        cLauncher.start().launch {
            while (true) {
                // The isInitialized check keeps the loop from throwing if systemUtils has not been
                // injected.
                if(::systemUtils.isInitialized && systemUtils.inDozeMode()){
                    l.e("System dozing iLock User application...")
                }
                delay(2000)
            }
        }

        startForeground(ILockNotificationManager.NOTIFICATION_ID, notifications.getDefaultNotification(false))
    }

    /**
     * Undoes start() in reverse: it stops the launcher, detaches all four observers, releases the
     * wake lock, leaves the foreground and stops the service.
     */
    private fun stop() {
        try {
            cLauncher.stop()
            doorSequence.stateLiveData.removeObserver(doorOpeningStateObserver)
            scannerRequirements.removeObserver(requirementsObserver)
            notificationLiveData.removeObserver(notificationObserver)
            serviceWatchDogCompositeLiveData.removeObserver(serviceWatchDogObserver)
            wakeLock?.apply {
                if (isHeld) {
                    release()
                }
            }
            stopForeground(true)
            stopSelf()
        } catch (e: Exception) {
            l.e("Service stopped without being started: ${e.message}")
        }
        isRunning = false
    }

    /**
     * When requirements are met, the notification goes back to the default. Otherwise Bluetooth is
     * checked first, so with both Bluetooth and location off only the no-BLE notice shows. If
     * neither check matches, the notification is left unchanged.
     */
    private val requirementsObserver = Observer<IBLERequirementsLiveData.Model> {
        it.let { m ->
            when {
                m.scannerRequirementsAreMet() -> {
                    notificationLiveData.updateNotificationSetDefault()
                }
                !m.scannerRequirementsAreMet() -> {
                    when {
                        m.bluetoothState != BluetoothAdapter.STATE_ON -> {
                            notificationLiveData.updateNotification(noBleNotification)
                        }
                        !m.isLocationServicesEnabled -> {
                            notificationLiveData.updateNotification(noLocationNotification)
                        }
                    }
                }
            }
        }
    }

    private val cLauncher = CoroutineLauncher()

    /**
     * These are lazy because getString needs the base context, which is not attached while the
     * constructor runs.
     */
    private val strAppName by lazy { getString(R.string.app_name) }
    private val strNoBle by lazy { getString(R.string.service_ilock_no_ble) }
    private val strNoLocations by lazy { getString(R.string.service_ilock_no_locations) }

    /**
     * Built once, on first need, and reused on each Bluetooth-off report.
     */
    private val noBleNotification: ServiceNotificationLiveData.Model by lazy {
        ServiceNotificationLiveData.Model(
            strAppName,
            strNoBle,
            strNoBle, BitmapUtils.drawableToBitmap(usericons.bleOffIcon)
        )
    }

    private val noLocationNotification: ServiceNotificationLiveData.Model by lazy {
        ServiceNotificationLiveData.Model(
            strAppName,
            strNoLocations,
            strNoLocations, BitmapUtils.drawableToBitmap(usericons.locationOffIcon)
        )
    }

    /**
     * Every door-process state becomes a notification that uses the state's localized name as both
     * text fields. The alert icon is attached only for Error states, and other states get no
     * bitmap.
     */
    private val doorOpeningStateObserver = Observer<OpenDoorProcess.State> {
        it.let { state ->
            val bitmap = if (state is OpenDoorProcess.State.Error)
                BitmapUtils.drawableToBitmap(usericons.alertIcon)
            else null
            notificationLiveData.updateNotification(
                ServiceNotificationLiveData.Model(
                    strAppName,
                    state.localizedStateName,
                    state.localizedStateName,
                    bitmap
                )
            )
        }
    }

    /**
     * Forwards each model emitted by notificationLiveData to the system notification manager.
     */
    private val notificationObserver = Observer<ServiceNotificationLiveData.Model> {
        notifications.showNotification(it)
    }

    /**
     * Returns null unless the scanner's desired state is Active and the background preference is
     * exactly true. Otherwise it returns the code of the database's active key, or null when there
     * is none.
     */
    internal fun nextKeyToOpen(): ByteArray? {
        if (scanner.desiredStateLiveData.value != Scanner.DesiredState.Active) {
            return null
        }

        if (workInBackgroundLiveDataPreference.value != true) {
            return null
        } else {
            // The mapper is fetched again on each call rather than reusing the keyMapper field.
            val dbMapper = (database.getMapper(KeyModel::class.java)) as KeyMapper
            // On any Throwable the error is logged and a fixed eight-byte code is returned instead
            // of null. The watchdog observer then submits it like any other key.
            val key = try {
                dbMapper.activeKey
            } catch (e: Throwable) {
                l.e("Database error: ", e)
                return byteArrayOf(0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x3D)
            }
            return key?.code
        }
    }

    //Recomputes the key to open whenever one of its sources changes
    private val serviceWatchDogCompositeLiveData by lazy {
        // Starts at null. The key-list source recomputes only when consume() yields a value, so
        // each key-list change triggers one recomputation. The other three sources recompute on
        // every emission.
        MediatorLiveData<ByteArray?>().also { mediator ->
            mediator.value = null
            mediator.addSource(keyListChangedLiveData) { _ ->
                keyListChangedLiveData.consume()?.let { _ ->
                    mediator.value = nextKeyToOpen()
                }
            }
            mediator.addSource(scanner.desiredStateLiveData) { _ ->
                mediator.value = nextKeyToOpen()
            }
            mediator.addSource(doorSequence.stateLiveData) { _ ->
                mediator.value = nextKeyToOpen()
            }
            mediator.addSource(workInBackgroundLiveDataPreference) { _ ->
                mediator.value = nextKeyToOpen()
            }
        }
    }

    /**
     * Null values, meaning nothing to open, are ignored. Each non-null key is wrapped in an
     * OpenTask and handed to the door process.
     */
    private val serviceWatchDogObserver = Observer<ByteArray?> {
        it?.let { byteArray ->
            doorSequence.submitTask(
                OpenDoorProcess.Task.OpenTask(
                    byteArray,
                    null,
                    false
                )
            )
        }
    }


}
