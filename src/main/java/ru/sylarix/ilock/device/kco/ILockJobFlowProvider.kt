/*
 * Base job for the iLock device that injects its dependencies at construction and exposes helpers
 * for writing, reading and waiting on BLE notifications. The injected JobDialogLiveData is passed
 * up to the dialog base class, so dialog updates there reach it. Each helper builds a new
 * operation object and runs it, using either defaultTimeout() or the timeout the caller gives.
 * Writes go to the device write characteristic and reads go to the notes characteristic.
 * getDevice() needs a connection session with a device set, or the !! throws.
 */
package ru.sylarix.ilock.device.kco

import android.content.Context
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.kco.base.JobFlowProvider
import ru.sylarix.ilock.device.kco.base.operation.BleTarget
import ru.sylarix.ilock.device.kco.base.operation.ReadBleOperation
import ru.sylarix.ilock.device.kco.base.operation.WaitBleNotificationOperation
import ru.sylarix.ilock.device.kco.base.operation.WriteBleOperation
import ru.sylarix.ilock.device.kco.state.JobDialogLiveData
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.module.CoreModule

/**
 * General purpose Job for the iLock device.
 * Provides dependencies and BLE read/write helpers.
 */
abstract class ILockJobFlowProvider<R : JobFlowProvider.Result>(
    injector: CoreModule.Injector,
    type: JobFlowProvider.Type = JobFlowProvider.Type.UI,
    priority: Int = JobFlowProvider.NORMAL_PRIORITY,
    uuid: UUID = UUID.randomUUID(),
    stateProcessors: Iterable<JobFlowProvider.StateProcessor<R>> = LinkedList()
) : ActivityDialogJobFlowProvider<R>(type, priority, uuid, stateProcessors) {

    /**
     * This is set during this class's initialization, which runs after the superclass
     * initializers, so dialogLiveData() must not be called from those initializers.
     */
    protected val dependencies = Dependencies(injector)

    /**
     * Dependencies injected from the core component.
     */
    class Dependencies(val injector: CoreModule.Injector) {
        @Inject
        lateinit var connection: ILockConnectionLiveData

        @Inject
        lateinit var context: Context

        @Inject
        lateinit var deviceManager: MasterBleDeviceManager

        @Inject
        lateinit var jobDialogLiveData: JobDialogLiveData

        private val injected = AtomicBoolean(false)

        // inject fills the lateinit fields, and the flag is set only after it returns, so a
        // failing inject aborts construction with the flag still false.
        init {
            injector.coreComponent.inject(this)
            injected.set(true)
        }

        fun injected() = injected.get()
    }

    /**
     * This returns the injected instance, so every dialog update made in the base class goes to
     * this live data.
     */
    override fun dialogLiveData(): JobDialogLiveData {
        return dependencies.jobDialogLiveData
    }

    /**
     * Characteristics for writing commands and reading notes
     */
    private val mainCH = BleTarget(ILock.DEVICE_WRITE_CHAR.asTarget())
    /**
     * The notes characteristic target, which only readNoteBle uses; mainCH serves all writes.
     */
    private val noteCH = BleTarget(ILock.DEVICE_NOTES_CHAR.asTarget())

    /**
     * Get device model from current session
     */
    fun getDevice(): Device = dependencies.connection.value!!.device!!

    /**
     * Returns string from resources
     */
    fun getStr(stringId: Int): String = dependencies.context.getString(stringId)

    /**
     * Write to the main characteristic with the secure flag set
     */
    suspend fun secureWriteBle(bytes: ByteArray) = WriteBleOperation(
        dependencies.deviceManager, bytes, mainCH, true
    ).run(defaultTimeout(), TimeUnit.MILLISECONDS)

    /**
     * This works like the default overload but takes an explicit millisecond timeout; true is
     * passed as the secure flag.
     */
    suspend fun secureWriteBle(bytes: ByteArray, timeoutMs: Long) = WriteBleOperation(
        dependencies.deviceManager, bytes, mainCH, true
    ).run(timeoutMs, TimeUnit.MILLISECONDS)


    /**
     * This writes to the same characteristic as secureWriteBle but passes false for the secure
     * flag.
     */
    suspend fun writeBle(bytes: ByteArray) = WriteBleOperation(
        dependencies.deviceManager, bytes, mainCH, false
    ).run(defaultTimeout(), TimeUnit.MILLISECONDS)

    suspend fun writeBle(bytes: ByteArray, timeoutMs: Long) = WriteBleOperation(
        dependencies.deviceManager, bytes, mainCH, false
    ).run(timeoutMs, TimeUnit.MILLISECONDS)


    /**
     * This uses defaultTimeout(), which is 1000 unless a subclass overrides it.
     */
    suspend fun waitForAnyNotification() = waitForAnyNotification(defaultTimeout())
    /**
     * Each call opens a new subscription on the notification channel and passes no filter; the
     * timeout goes to run() without a TimeUnit, unlike the write and read helpers.
     */
    suspend fun waitForAnyNotification(timeout: Long) = WaitBleNotificationOperation(
        dependencies.deviceManager.bleManager.provideNotificationChannel().openSubscription()
    ).run(timeout)

    suspend fun waitForExactNotification(bytes: ByteArray) = waitForExactNotification(bytes, defaultTimeout())
    suspend fun waitForStartsWithNotification(bytes: ByteArray) = waitForStartsWithNotification(bytes, defaultTimeout())
    /**
     * The filter is built from bytes by startsWithNotificationFilter, on a new subscription for
     * each call.
     */
    suspend fun waitForStartsWithNotification(bytes: ByteArray, timeout: Long) =
        WaitBleNotificationOperation(
            dependencies.deviceManager.bleManager.provideNotificationChannel().openSubscription(),
            WaitBleNotificationOperation.startsWithNotificationFilter(bytes)
        ).run(timeout)

    /**
     * The filter comes from exactNotificationFilter(bytes), on a new subscription for each call.
     */
    suspend fun waitForExactNotification(bytes: ByteArray, timeout: Long) = WaitBleNotificationOperation(
        dependencies.deviceManager.bleManager.provideNotificationChannel().openSubscription(),
        WaitBleNotificationOperation.exactNotificationFilter(bytes)
    ).run(timeout)

    /**
     * This reads the notes characteristic with the flag false, using defaultTimeout() in
     * milliseconds.
     */
    suspend fun readNoteBle() = ReadBleOperation(
        dependencies.deviceManager, noteCH, false
    ).run(defaultTimeout(), TimeUnit.MILLISECONDS)

    suspend fun readNoteBle(timeout: Long) = ReadBleOperation(
        dependencies.deviceManager, noteCH, false
    ).run(timeout, TimeUnit.MILLISECONDS)

    /**
     * Define default operations timeout
     */
    open fun defaultTimeout(): Long = 1000

}
