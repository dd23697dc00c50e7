/*
 * Serves GATT operations for one device and receives its callbacks. read, write, requestMTU and
 * readRssi pass through operation. operation holds mutex, hands a runnable built around the
 * continuation to a single-thread executor, and suspends until that continuation resumes or the
 * timeout ends it. The callback overrides forward to the listener kept in callbacks,
 * onReadRSSICallback or mtuCallback. Steps that only return a status use request and stepWaiter,
 * connection attempts use linkWaiter, and notifications go to notificationChannel. Callbacks
 * arrive on a thread other than the callers', so the shared slots are @Volatile or concurrent.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull
import net.talsaren.kab.model.BleConnection
import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.result.MTUResult
import net.talsaren.kab.result.RSSIResult
import net.talsaren.kab.result.ReadResult
import net.talsaren.kab.result.WriteResult
import net.talsaren.kab.utility.BluetoothGattDebugWrapper
import net.talsaren.kab.utility.ILogger

/**
 * The [GattFacade] of one device and the [BluetoothGattCallback] of its connection. Every
 * operation holds [mutex] from its start to its callback or timeout, so only one GATT request is
 * outstanding at a time; the request itself runs as a runnable on a single worker thread.
 */
internal class GattFacadeImpl(private val device: AbstractBleDevice, val l: ILogger?) : BluetoothGattCallback(), GattFacade {

    /**
     * Listener contracts for pending operations; an entry in callbacks of any other type is
     * ignored by the as? casts below.
     */
    interface OnCharacteristicRead {
        fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int)
    }

    interface OnCharacteristicWrite {
        fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int)
    }

    interface OnReadRemoteRSSI {
        fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int)
    }

    interface OnMTUChanged {
        fun onMTUChanged(gatt: BluetoothGatt, mtu: Int, status: Int)
    }

    /**
     * Replaced by AbstractBleDevice.setUp on each connection attempt; check hasGatt before
     * touching it.
     */
    lateinit var gatt: BluetoothGatt
    val gattWrapper: BluetoothGattDebugWrapper? = null
    val retryGattOperationsTime = 3
    val mainThreadHandler = Handler(Looper.getMainLooper())

    /** Pending read or write per characteristic. */
    val callbacks: MutableMap<BluetoothGattCharacteristic, Any> = ConcurrentHashMap()
    /**
     * Single slots: only one RSSI read and one MTU request can be pending, and the timeout
     * clean-up sets them back to null.
     */
    @Volatile var onReadRSSICallback: OnReadRemoteRSSI? = null
    @Volatile var mtuCallback: OnMTUChanged? = null

    /** Waits for the link to come up (status to new state) while a connection attempt runs. */
    @Volatile var linkWaiter: CompletableDeferred<Pair<Int, Int>>? = null
    /** Waits for the status of a discovery, PHY update or descriptor write. */
    @Volatile private var stepWaiter: CompletableDeferred<Int>? = null

    override val deviceState = MutableStateFlow(BleConnection("", ""))
    override val rssi = MutableStateFlow(0)
    /**
     * Starts at 23, the default BLE ATT MTU before any exchange.
     */
    val mtuFlow = MutableStateFlow(23)
    /**
     * With BUFFERED capacity, trySend fails once a subscriber's buffer is full, and that
     * notification is lost because the result is not checked; with no subscribers, values are
     * discarded.
     */
    override val notificationChannel = BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>>(Channel.BUFFERED)

    /**
     * Shared by operation and request, so status steps and characteristic operations never
     * overlap.
     */
    private val mutex = Mutex()
    /**
     * Runnables run one at a time in submission order; close shuts the executor down.
     */
    private val executor = Executors.newSingleThreadExecutor()

    fun deviceTag(): String = "${device.bleDeviceName()} ${device.address()}"

    fun hasGatt() = ::gatt.isInitialized

    fun find(target: TargetCharacteristic): BluetoothGattCharacteristic? =
        if (hasGatt()) gatt.getService(target.service)?.getCharacteristic(target.characteristic) else null

    /**
     * Runs [runnable] on the worker and waits for the result it resumes with; after [timeoutMs]
     * [cleanUp] frees the callback slot and [timeoutResult] is returned.
     */
    private suspend fun <T> operation(timeoutMs: Long, timeoutResult: T, cleanUp: () -> Unit, runnable: (CancellableContinuation<T>) -> Runnable): T =
        mutex.withLock {
            // The timeout starts only after the lock is held, so time spent queued on the mutex
            // does not count.
            withTimeoutOrNull(timeoutMs) {
                // The runnable must resume the continuation, normally from a callback; if it never
                // does, only the timeout ends the wait.
                suspendCancellableCoroutine<T> { executor.execute(runnable(it)) }
            } ?: run {
                // Frees the slot this operation registered.
                cleanUp()
                l?.e("${deviceTag()} OPERATION TIMEOUT $timeoutMs")
                timeoutResult
            }
        }

    suspend fun read(characteristic: BluetoothGattCharacteristic, timeoutMs: Long): ReadResult =
        operation<ReadResult>(timeoutMs, ReadResult.OperationTimeout(timeoutMs), { callbacks.remove(characteristic) }) {
            ReadRunnable(it, this, characteristic, timeoutMs)
        }

    override suspend fun write(target: TargetCharacteristic, bytes: ByteArray, timeout: Long, unit: TimeUnit): WriteResult {
        val characteristic = find(target)
            ?: return WriteResult.WriteInitiateFailure(0, IllegalArgumentException("No characteristic $target"))
        // PROPERTY_WRITE selects an acknowledged write; a characteristic with only
        // WRITE_NO_RESPONSE gets the no-response type.
        val writeType = if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0)
            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT else BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
        // e.g. timeout 2 with TimeUnit.SECONDS gives 2000 ms.
        val timeoutMs = unit.toMillis(timeout)
        return operation<WriteResult>(timeoutMs, WriteResult.OperationTimeout(timeoutMs), { callbacks.remove(characteristic) }) {
            WriteRunnable(it, this, characteristic, bytes, writeType)
        }
    }

    override suspend fun requestMTU(mtu: Int, timeout: Long, unit: TimeUnit): MTUResult {
        val timeoutMs = unit.toMillis(timeout)
        return operation<MTUResult>(timeoutMs, MTUResult.OperationTimeout(timeoutMs), { mtuCallback = null }) {
            RequestMtuRunnable(it, this, mtu, timeoutMs)
        }
    }

    suspend fun readRssi(timeoutMs: Long): RSSIResult =
        operation<RSSIResult>(timeoutMs, RSSIResult.OperationTimeout(timeoutMs), { onReadRSSICallback = null }) {
            ReadRssiRunnable(it, this, timeoutMs)
        }

    /**
     * Starts a request answered by a status callback. Returns that status, GATT_FAILURE when the
     * request could not be started, or null after [timeoutMs].
     */
    suspend fun request(timeoutMs: Long, start: () -> Boolean): Int? = mutex.withLock {
        val waiter = CompletableDeferred<Int>()
        // Set before start, so a callback that arrives quickly still finds it.
        stepWaiter = waiter
        try {
            // If start returns false, GATT_FAILURE is returned without waiting; a missing callback
            // gives null after timeoutMs.
            if (!start()) BluetoothGatt.GATT_FAILURE else withTimeoutOrNull(timeoutMs) { waiter.await() }
        } finally {
            // Cleared in finally, so a callback arriving after a timeout or failure finds no
            // waiter and is dropped.
            stepWaiter = null
        }
    }

    fun close() {
        if (hasGatt()) {
            // A failing disconnect is logged and close still runs.
            try { gatt.disconnect() } catch (e: Throwable) { l?.e("${deviceTag()} disconnect failed", e) }
            gatt.close()
        }
        // Closing ends every subscriber; shutdown lets runnables already queued finish but accepts
        // no new ones.
        notificationChannel.close()
        executor.shutdown()
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
        l?.d("${deviceTag()} connection state $newState, status $status")
        // While an attempt waits, its first state callback goes to the waiter whatever the state;
        // a drop reaches onLinkLost only outside attempts.
        val waiter = linkWaiter
        if (waiter != null) {
            // Cleared before completing, so a second callback in the same attempt takes the else
            // branch.
            linkWaiter = null
            waiter.complete(status to newState)
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            device.onLinkLost()
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
        // One waiter serves discovery, PHY update and descriptor write; the mutex keeps only one
        // of them outstanding.
        stepWaiter?.complete(status)
    }

    override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) {
        stepWaiter?.complete(status)
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
        stepWaiter?.complete(status)
    }

    // One operation is pending at a time, so a callback for another characteristic still reaches it.
    private fun pending(characteristic: BluetoothGattCharacteristic) = callbacks[characteristic] ?: callbacks.values.firstOrNull()

    /**
     * Only the older overload without a value parameter is overridden; on newer APIs the default
     * value overload forwards here.
     */
    @Deprecated("Deprecated in Java")
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        (pending(characteristic) as? OnCharacteristicRead)?.onCharacteristicRead(gatt, characteristic, status)
    }

    /**
     * Routed through pending like reads; an entry that is not an OnCharacteristicWrite is ignored.
     */
    override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
        (pending(characteristic) as? OnCharacteristicWrite)?.onCharacteristicWrite(gatt, characteristic, status)
    }

    override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
        // Dropped when no RSSI read is pending.
        onReadRSSICallback?.onReadRemoteRssi(gatt, rssi, status)
    }

    override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
        mtuCallback?.onMTUChanged(gatt, mtu, status)
    }

    @Deprecated("Deprecated in Java")
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
        // Older API path: the value is read from the characteristic, and an empty array is used
        // when it is null.
        notificationChannel.trySend(characteristic to (characteristic.value ?: byteArrayOf()))
    }

    /**
     * Newer API path: the value comes in as a parameter.
     */
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        notificationChannel.trySend(characteristic to value)
    }
}
