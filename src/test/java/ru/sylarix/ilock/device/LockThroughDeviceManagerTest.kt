/*
 * Runs the app's BLE core against the StandInLock on a shadowed Bluetooth adapter. The core is
 * taken from the application's injector, as the app does at start. Each test gets a fresh Core and
 * lock in setUp, and tearDown disconnects and stops scanning. Scans and connections go through
 * MasterBleDeviceManager and jobs through the shared JobManager. The app posts work to the main
 * looper, so every wait goes through await, which idles that looper in 20 ms steps until a probe
 * yields a value or 20 s pass. Some tests use a private JobManager with Endless to check priority
 * and back-pressure rules without any lock.
 */
package ru.sylarix.ilock.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.os.Looper
import java.time.Duration
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.launch
import net.talsaren.kab.scanner.BleScanFilter
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.blemanager.scan.BleScanRequest
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.DeviceState
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.ilock.Protocol
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.device.kco.base.JobManager
import ru.sylarix.ilock.device.kco.base.JobResult
import ru.sylarix.ilock.device.kco.impl.EncryptedProtocolTaskJob
import ru.sylarix.ilock.device.kco.impl.EncryptedWriteJob
import ru.sylarix.ilock.device.kco.impl.UserAuthorizationJob
import ru.sylarix.ilock.device.kco.impl.UserRequestCodeJob
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.ldata.OperationLiveData
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.util.extension.startsWith
import standin.StandInLock

/**
 * The lock jobs through MasterBleDeviceManager and the JobManager, against the stand-in lock.
 */
@RunWith(RobolectricTestRunner::class)
class LockThroughDeviceManagerTest {

    private lateinit var core: Core
    private lateinit var lock: StandInLock

    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        // The adapter is switched on before the lock and Core are built, so both see Bluetooth on
        // from the start.
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON)
        lock = StandInLock(adapter)
        core = Core(context as ILockUserApplication)
        // the app starts long before it connects: let the manager's main-thread subscriptions settle
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun tearDown() {
        // Each test ends with no connection and no scan, whatever state it stopped in.
        core.manager.disconnectILock()
        core.manager.forceStopScan()
    }

    @Test
    fun lockFoundInAScanThenConnectedWithStatusAndNote() {
        lock.advertise()
        val results = core.manager.scannerResultsChannel
        // The results channel is taken before the scan starts. tryReceive never blocks, so await
        // can keep idling the looper between tries. -100 and 2 are passed as given.
        core.manager.startScanRequest(BleScanRequest.Start(core.filters, BleScannerSettingsFactory().buildSetting(true), -100, 2))
        val found = await("the lock in a scan") { results.tryReceive().getOrNull()?.foundBleDevices?.firstOrNull() }
        // Cancelling the channel stops further scan results from queueing once nothing reads them.
        results.cancel()
        assertEquals("iLock", found.name)
        assertEquals(lock.address, found.address)

        val model = connect(found.address, ILock.ConnectionType.UserConnection)
        assertEquals("1.02", model.firmwareVersion)
        assertEquals("Front door|h=door.example", model.deviceNote.toString())
        assertTrue(model.isSecureConnectionEstablished())
    }

    @Test
    fun theSameScanRequestStartsTheScanAgainAfterAStop() {
        val request = BleScanRequest.Start(core.filters, BleScannerSettingsFactory().buildSetting(true), -100, 2)
        core.manager.startScanRequest(request)
        // isScanning() returns a model whose own isScanning() holds the state. takeIf turns false
        // into null, so await keeps waiting.
        await("the scan") { true.takeIf { core.manager.isScanning().isScanning() } }
        // a connection or lost requirements stop the scan outside the requests
        core.manager.forceStopScan()
        // The identical request object is sent again, which checks that it is not dropped as one
        // already handled.
        core.manager.startScanRequest(request)
        await("the scan again") { true.takeIf { core.manager.isScanning().isScanning() } }
    }

    @Test
    fun scanFiltersAndRequirements() {
        // a device whose service UUIDs are not cached yet
        assertFalse(BleScanFilter.UUIDFilter(listOf(ILock.ILOCK_SERVICE)).filter(lock.device))
        // Bluetooth on, location services off (API 30 and lower): scans find nothing
        assertFalse(IBLERequirementsLiveData.Model(BluetoothAdapter.STATE_ON, false).scannerRequirementsAreMet())
    }

    @Test
    fun userSessionOpensWithTheRightKeyOnlyAndRequestsACode() {
        connect(lock.address, ILock.ConnectionType.UserConnection)
        // finished waits for the JobManager to go idle before each job, so the two authorizations
        // run one after another on the same connection.
        assertEquals(UserAuthorizationJob.GOOD_KEY, finished(UserAuthorizationJob(core.injector, lock.key)).result)
        assertEquals(UserAuthorizationJob.WRONG_KEY, finished(UserAuthorizationJob(core.injector, ByteArray(8))).result)

        // The subscription is opened before the code request, so no notification sent in reply is
        // missed.
        val events = core.manager.bleManager.provideNotificationChannel().openSubscription()
        assertEquals(UserRequestCodeJob.ACCEPTED, finished(UserRequestCodeJob(core.injector)).result)
        // the reply, a read event and a key event each time the key is presented, all decrypted in order
        repeat(3) { lock.presentKey() }
        val keyEvents = mutableListOf<ByteArray>()
        await("three key events") {
            // Each probe takes at most one notification. Payloads that don't start with KEY_EVENT
            // are read and dropped.
            events.tryReceive().getOrNull()?.second?.takeIf { it.startsWith(KEY_EVENT) }?.let(keyEvents::add)
            keyEvents.takeIf { it.size == 3 }
        }
        events.cancel()
        // Bytes 4 to 11 of every key event must equal the key the lock offered.
        keyEvents.forEach { assertArrayEquals(lock.offeredKey, it.copyOfRange(4, 12)) }
    }

    @Test
    fun adminSessionRunsAProtocolJobAndAnEncryptedWrite() {
        // The admin password passed in AdminConnection must come back as the connection model's
        // sessionPassword.
        val model = connect(lock.address, ILock.ConnectionType.AdminConnection(lock.adminPassword))
        assertEquals(lock.adminPassword, model.sessionPassword)
        assertEquals(Protocol.ResponseValidator.Type.OK, finished(EncryptedProtocolTaskJob(core.injector, Protocol.OpenDoor())).responseType)

        val command = byteArrayOf(0xAA.toByte(), 0x10, 0x00, 0x02, 0x12, 0x34)
        // 300L is passed as given. Besides success, the lock's last received message must begin
        // with the plain command bytes.
        assertTrue(finished(EncryptedWriteJob(core.injector, command, 300L)).success)
        assertTrue(lock.received.last().startsWith(command))
    }

    @Test
    fun jobTimesOutWhenTheLockStaysSilent() {
        connect(lock.address, ILock.ConnectionType.UserConnection)
        // With the lock no longer answering, the job must end through its timeout. That is why
        // jobResult is used here and not finished, which would fail on a non-Finished end.
        lock.silent = true
        val result = jobResult(UserAuthorizationJob(core.injector, lock.key))
        assertTrue("$result", result is JobResult.CanceledByTimeout)
    }

    @Test
    fun connectionUpdatesFromOtherThreadsKeepTheSettersBetween() {
        val connection = ILockConnectionLiveData()
        connection.onConnectionUpdate(Device("iLock", lock.address, ILock::class.java.canonicalName!!, 1), DeviceState(System.currentTimeMillis(), 9))
        connection.updateMTU(185)
        connection.securedSessionCreated()
        shadowOf(Looper.getMainLooper()).idle()
        val model = connection.value!!
        assertTrue(model.isConnected())
        assertEquals(185, model.MTU)
        assertTrue(model.isSecureConnectionEstablished())

        val operation = OperationLiveData()
        operation.updateDeviceOperationIsRunning(true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(true, operation.value?.deviceOperationExecution)
    }

    @Test
    fun aRenamedDeviceIsFoundInAHashSet() {
        // contains is true only if the renamed device's hashCode and equals match those of a
        // device created under the new name.
        val device = Device("iLock", lock.address, ILock::class.java.canonicalName!!, 1)
        device.name = "Front door"
        assertTrue(hashSetOf(Device("Front door", lock.address, ILock::class.java.canonicalName!!, 1)).contains(device))
    }

    @Test
    fun aPreemptedJobLeavesItsSuccessorRunning() {
        // A private JobManager, so Endless needs no lock and the core's manager stays untouched.
        val jobs = JobManager()
        val first = events(jobs, Endless(JobFlowProvider.LOW_PRIORITY))
        await("the first step") { first.lastOrNull() as? JobResult.IntermediateResult<*> }
        // A HIGH_PRIORITY job arrives while the LOW_PRIORITY one runs: the first must end with
        // CanceledByPriority and the second must still reach its step.
        val second = events(jobs, Endless(JobFlowProvider.HIGH_PRIORITY))
        await("the first job's end") { first.lastOrNull() as? JobResult.CanceledByPriority<*> }
        await("the second step") { second.lastOrNull() as? JobResult.IntermediateResult<*> }
        // For about a second (50 × 20 ms) the manager must keep reporting busy, because the
        // successor still runs. If the preempted job's end cleared the busy state, this would
        // fail.
        repeat(50) { assertTrue("the running job was dropped", jobs.isBusy()); Thread.sleep(20) }
        // Endless never ends by itself, so it is cancelled here.
        jobs.cancelJob()
    }

    @Test
    fun jobsWhileAListenerIsBehind() {
        val jobs = JobManager()
        val listener = jobs.subscribe()
        try {
            val first = events(jobs, Endless(JobFlowProvider.NORMAL_PRIORITY))
            await("the first step") { first.lastOrNull() as? JobResult.IntermediateResult<*> }
            // the step fills the channel until the listener reads it
            val refused = events(jobs, Endless(JobFlowProvider.LOW_PRIORITY))
            // A LOW_PRIORITY job meeting a running NORMAL_PRIORITY one gets OtherJobRunning as its
            // first result.
            await("the refusal") { refused.firstOrNull() as? JobResult.OtherJobRunning<*> }
            jobs.cancelJob()
            await("the cancelled job's end") { first.lastOrNull() as? JobResult.CanceledByUser<*> }
            // Each probe reads one pending item, so the backed-up channel drains and the manager
            // can go idle.
            await("the manager freed") { listener.tryReceive(); true.takeUnless { jobs.isBusy() } }
        } finally {
            // Cancelled in finally, so a failed await does not leave the subscription open.
            listener.cancel()
        }
    }

    private fun connect(address: String, type: ILock.ConnectionType): ILockConnectionLiveData.Model {
        core.manager.connectILock(address, type)
        // The app updates the connection live data through the main looper, which await keeps
        // running.
        return await("the connection (state 9)") { core.connection.value?.takeIf { it.isConnected() } }
    }

    private fun <R : JobFlowProvider.Result> finished(job: JobFlowProvider<R>): R {
        val result = jobResult(job)
        assertTrue("$result", result is JobResult.Finished)
        return result.result!!
    }

    private fun <R : JobFlowProvider.Result> jobResult(job: JobFlowProvider<R>): JobResult<R> {
        // This keeps the new job from starting while an earlier one still holds the shared
        // manager.
        await("no job running") { true.takeUnless { core.jobManager.isBusy() } }
        val end = AtomicReference<JobResult<R>>()
        // The flow is collected on an IO coroutine while the test thread stays in await, running
        // the main looper the job depends on. last() keeps only the final result.
        CoroutineScope(Dispatchers.IO).launch { end.set(core.jobManager.startJob(job).last().jobResult) }
        return await("the end of ${job.jobName()}") { end.get() }
    }

    /** Starts [job] and gathers its results as they come. */
    private fun <R : JobFlowProvider.Result> events(jobs: JobManager, job: JobFlowProvider<R>): List<JobResult<R>> {
        val results = Collections.synchronizedList(mutableListOf<JobResult<R>>())
        // Results are added from an IO thread while the test thread reads them, which is why the
        // list is synchronized.
        CoroutineScope(Dispatchers.IO).launch { jobs.startJob(job).collect { results.add(it.jobResult) } }
        return results
    }

    /** A job that reports one step, then runs until it is cancelled. */
    private class Endless(priority: Int) : JobFlowProvider<Endless.Step>(priority = priority) {
        class Step : JobFlowProvider.Result()
        /**
         * The single Step lets a test see the job running. awaitCancellation then keeps the job
         * alive until the manager cancels it.
         */
        override suspend fun provideFlow() = flow<Step> { emit(Step()); awaitCancellation() }
        override suspend fun onFlowCompleted() {}
    }

    /** Runs the main looper (the app posts to it) until [probe] gives a value. */
    private fun <T : Any> await(what: String, probe: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            // idleFor also moves the looper clock forward by 20 ms, so delayed posts come due. The
            // sleep that follows gives the IO threads time to work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            probe()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("Timed out waiting for $what")
    }

    /** The core as the app builds it at start. */
    private class Core(app: ILockUserApplication) {
        val injector = app.injector
        private val component = injector.coreComponent
        val connection: ILockConnectionLiveData = component.provideILockConnectionLiveData()
        val jobManager: JobManager = component.provideJobManager()
        val filters: List<BleScanFilter> = component.providesBleFilters()
        val manager: MasterBleDeviceManager = component.provideMasterDeviceManager()
    }

    private companion object {
        /**
         * The first bytes of a notification that
         * userSessionOpensWithTheRightKeyOnlyAndRequestsACode counts as a key event.
         */
        val KEY_EVENT = byteArrayOf(0xCC.toByte(), 0x0B, 0x00, 0x09)
    }
}
