package ru.sylarix.ilock.device

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import java.time.Duration
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import net.talsaren.kab.scanner.BleScanFilter
import net.talsaren.kab.scanner.BleScanner
import net.talsaren.kab.utility.BleLogger
import net.talsaren.kab.utility.BleRequirements
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager
import ru.sylarix.ilock.device.blemanager.BLEConnectivityMasterManager_MembersInjector
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager_MembersInjector
import ru.sylarix.ilock.device.blemanager.scan.BleScanRequest
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory
import ru.sylarix.ilock.device.device.state.complex.ble.BLERequirementsLiveDataFactory
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.ilock.Protocol
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider
import ru.sylarix.ilock.device.kco.ILockJobFlowProvider_Dependencies_MembersInjector
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.EncryptedProtocolTaskJob
import ru.sylarix.ilock.device.kco.impl.EncryptedWriteJob
import ru.sylarix.ilock.device.kco.impl.UserAuthorizationJob
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData
import ru.sylarix.ilock.device.util.ConnectionTaskPool
import ru.sylarix.ilock.device.util.DevicePrefixMapWrapper
import ru.sylarix.ilock.ldata.ConnectionErrorLiveData
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.module.CoreComponent
import ru.sylarix.ilock.module.CoreModule
import ru.sylarix.ilock.util.extension.startsWith
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.util.log.SimpleLogger
import standin.StandInLock

/**
 * The lock jobs through MasterBleDeviceManager and the JobManager, against the stand-in lock.
 * Runs on a plain Application until ILockUserApplication compiles.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LockThroughDeviceManagerTest {

    private lateinit var core: Core
    private lateinit var lock: StandInLock

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        lock = StandInLock(adapter)
        core = Core(context)
        // the app starts long before it connects: let the manager's main-thread subscriptions settle
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        core.manager.disconnectILock()
        core.manager.forceStopScan()
    }

    @Test
    fun lockFoundInAScanThenConnectedWithStatusAndNote() {
        lock.advertise()
        val results = core.manager.scannerResultsChannel
        core.manager.startScanRequest(BleScanRequest.Start(core.filters, BleScannerSettingsFactory().buildSetting(true), -100, 2))
        val found = await("the lock in a scan") { results.tryReceive().getOrNull()?.foundBleDevices?.firstOrNull() }
        results.cancel()
        assertEquals("iLock", found.name)
        assertEquals(lock.address, found.address)

        val model = connect(found.address, ILock.ConnectionType.UserConnection)
        assertEquals("1.02", model.firmwareVersion)
        assertEquals("Front door", model.deviceNote.toString())
        assertTrue(model.isSecureConnectionEstablished())
    }

    @Test
    fun userSessionOpensWithTheRightKeyOnlyAndRequestsACode() {
        connect(lock.address, ILock.ConnectionType.UserConnection)
        assertEquals(UserAuthorizationJob.GOOD_KEY, finished(UserAuthorizationJob(core, lock.key)).result)
        assertEquals(UserAuthorizationJob.WRONG_KEY, finished(UserAuthorizationJob(core, ByteArray(8))).result)

        val events = core.manager.bleManager.provideNotificationChannel().openSubscription()
        assertEquals(UserRequestCodeJob.ACCEPTED, finished(UserRequestCodeJob(core)).result)
        // the reply, a read event and three key events, all decrypted in order
        val keyEvents = mutableListOf<ByteArray>()
        await("three key events") {
            events.tryReceive().getOrNull()?.second?.takeIf { it.startsWith(KEY_EVENT) }?.let(keyEvents::add)
            keyEvents.takeIf { it.size == 3 }
        }
        events.cancel()
        keyEvents.forEach { assertArrayEquals(lock.offeredKey, it.copyOfRange(4, 12)) }
    }

    @Test
    fun adminSessionRunsAProtocolJobAndAnEncryptedWrite() {
        val model = connect(lock.address, ILock.ConnectionType.AdminConnection(lock.adminPassword))
        assertEquals(lock.adminPassword, model.sessionPassword)
        assertEquals(Protocol.ResponseValidator.Type.OK, finished(EncryptedProtocolTaskJob(core, Protocol.OpenDoor())).responseType)

        val command = byteArrayOf(0xAA.toByte(), 0x10, 0x00, 0x02, 0x12, 0x34)
        assertTrue(finished(EncryptedWriteJob(core, command, 300L)).success)
        assertTrue(lock.received.last().startsWith(command))
    }

    @Test
    fun jobTimesOutWhenTheLockStaysSilent() {
        connect(lock.address, ILock.ConnectionType.UserConnection)
        lock.silent = true
        val result = jobResult(UserAuthorizationJob(core, lock.key))
        assertTrue("$result", result is JobResult.CanceledByTimeout)
    }

    private fun connect(address: String, type: ILock.ConnectionType): ILockConnectionLiveData.Model {
        core.manager.connectILock(address, type)
        return await("the connection (state 9)") { core.connection.value?.takeIf { it.isConnected() } }
    }

    private fun <R : JobFlowProvider.Result> finished(job: JobFlowProvider<R>): R {
        val result = jobResult(job)
        assertTrue("$result", result is JobResult.Finished)
        return result.getResult()!!
    }

    private fun <R : JobFlowProvider.Result> jobResult(job: JobFlowProvider<R>): JobResult<R> {
        await("no job running") { true.takeUnless { core.jobManager.isBusy() } }
        val end = AtomicReference<JobResult<R>>()
        CoroutineScope(Dispatchers.IO).launch { end.set(core.jobManager.startJob(job).last().jobResult) }
        return await("the end of ${job.jobName()}") { end.get() }
    }

    /** Runs the main looper (the app posts to it) until [probe] gives a value. */
    private fun <T : Any> await(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /**
     * The pieces as CoreModule's provide methods build them (same constructors and arguments).
     * TEMPORARY: CoreModule doesn't compile in this branch; switch to DaggerCoreComponent at merge.
     */
    private class Core(val context: Context) : CoreModule.Injector {
        val connection = ILockConnectionLiveData()
        val jobManager = JobManager()
        val filters: List<BleScanFilter> = arrayListOf(BleScanFilter.NameFilter("iLock", false))
        private val errors = ConnectionErrorLiveData()
        private val taskPool = ConnectionTaskPool()
        private val jobDialog = JobDialogLiveData()
        private val secureConnections = SecureConnectionFactory(connection, logger())
        private val requirements = BleRequirements(context).apply { startWatching() }
        private val scannerRequirements = BLERequirementsLiveDataFactory().createLiveData(
            LocationServicesStateLiveData(context, requirements, true), BluetoothStateLiveData(requirements, true), context
        )
        private val scanner = BleScanner(
            8000, 2000L, DevicePrefixMapWrapper(hashMapOf("iLock" to byteArrayOf(0xaa.toByte(), 0x1e))).prefixMap,
            BleLogger("BleScanner").apply { setEnabled(true); setLogLevel(0) }, TimeUnit.SECONDS.toMillis(1)
        )
        private val component = object : CoreComponent {
            override fun inject(deviceManager: MasterBleDeviceManager) =
                MasterBleDeviceManager_MembersInjector.injectScanFilters(deviceManager, filters)

            override fun inject(bleMaster: BLEConnectivityMasterManager) {
                BLEConnectivityMasterManager_MembersInjector.injectContext(bleMaster, context)
                BLEConnectivityMasterManager_MembersInjector.injectL(bleMaster, logger())
                BLEConnectivityMasterManager_MembersInjector.injectSession(bleMaster, connection)
                BLEConnectivityMasterManager_MembersInjector.injectSecureSessionFactory(bleMaster, secureConnections)
                BLEConnectivityMasterManager_MembersInjector.injectConnectionTaskPool(bleMaster, taskPool)
                BLEConnectivityMasterManager_MembersInjector.injectErrorStream(bleMaster, errors)
            }

            override fun inject(dependencies: ILockJobFlowProvider.Dependencies) {
                ILockJobFlowProvider_Dependencies_MembersInjector.injectConnection(dependencies, connection)
                ILockJobFlowProvider_Dependencies_MembersInjector.injectContext(dependencies, context)
                ILockJobFlowProvider_Dependencies_MembersInjector.injectDeviceManager(dependencies, manager)
                ILockJobFlowProvider_Dependencies_MembersInjector.injectJobDialogLiveData(dependencies, jobDialog)
            }
        }
        val manager = MasterBleDeviceManager(context, scanner, scannerRequirements, logger(), this)

        override fun getCoreComponent(): CoreComponent = component
        override fun bleLogTag() = "iLock"
        override fun logBleNotificationsToErrStream() = false
        override fun logger(): ILogger = SimpleLogger()
    }

    private companion object {
        val KEY_EVENT = byteArrayOf(0xCC.toByte(), 0x0B, 0x00, 0x09)
    }
}
