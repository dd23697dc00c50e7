// STAND-IN DEVICE (tests only): a plain stand-in for the iLock door lock on Robolectric's Bluetooth shadows (see the class comment).
package standin

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.SystemClock
import java.security.SecureRandom
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import ru.sylarix.ilock.util.encryption.AESSession
import ru.sylarix.ilock.util.encryption.ECDHSession
import ru.sylarix.ilock.util.encryption.Secret

/**
 * STAND-IN DEVICE (tests only): a plain stand-in for the iLock door lock, not a rebuild of it. It
 * runs on Robolectric's Bluetooth shadows and answers the app's own protocol as the app's code
 * reads it (framing AA request / 55 reply / CC event, command, 2-byte length, payload):
 * - advertises as "iLock" with manufacturer data starting AA 1E, at RSSI -50;
 * - GATT: service 6e40fff0 with fff1 (write) and fff2 (notify, CCCD 2902), service 6f40ffe0 with
 *   ffe1 (status, [status]) and ffe2 (notes, [note]);
 * - user handshake AA 0A: ECDH on secp256k1, then an AES session (the app's own session classes);
 *   admin handshake AA 08 checks [adminPassword];
 * - AA 0C open with a key: 00 for [key], FF for any other; AA 06 protocol open: 00; AA 0D request
 *   code: FF when [refuseCode], else 00 and a read event CC 0D 00 00; then each [presentKey] (the
 *   user holds [offeredKey] to the reader) sends a key event CC 0B 00 09 with [offeredKey] and the
 *   read count (the 9-byte payload's layout is not in the app's code: a guess);
 * - replies 150 ms after the app's write has completed, one per request, none when [silent], and
 *   only once the app has turned notifications on through the CCCD.
 * The session is reset on every new GATT connection.
 */
class StandInLock(
    adapter: BluetoothAdapter,
    val address: String = "C0:FF:EE:00:00:01",
    val key: ByteArray = byteArrayOf(1, 2, 3, 4, 5, 6, 7, 8),
    val offeredKey: ByteArray = byteArrayOf(0x01, 0x23, 0x45, 0x67, 0x89.toByte(), 0xAB.toByte(), 0xCD.toByte(), 0xEF.toByte()),
    val adminPassword: String = "admin",
    status: ByteArray = byteArrayOf(0x00, 0x31, 0x30, 0x32),
    note: ByteArray = byteArrayOf(0x83.toByte()) + "Front door|h=door.example".toByteArray(Charsets.US_ASCII)
) {
    @Volatile var silent = false
    @Volatile var refuseCode = false
    /** Plaintexts of the secured commands received, in order. */
    val received: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())

    val device: BluetoothDevice = adapter.getRemoteDevice(address)
    private val scanner = adapter.bluetoothLeScanner
    private val write = BluetoothGattCharacteristic(uuid("6e40fff1"), PROPERTY_WRITE_ANY, PERMISSION_WRITE)
    private val notify = BluetoothGattCharacteristic(uuid("6e40fff2"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val services = listOf(
        BluetoothGattService(uuid("6e40fff0"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(write)
            addCharacteristic(notify)
        },
        BluetoothGattService(uuid("6f40ffe0"), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(readable("6f40ffe1", status))
            addCharacteristic(readable("6f40ffe2", note))
        }
    )
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val random = SecureRandom()

    // protocol state of the current connection
    private var session: AESSession? = null
    private var pending: AESSession? = null
    private var pendingCommand = 0
    private var nonce = ByteArray(0)
    private var reads = -1 // key events sent since the app asked for a code, -1 before it asks
    @Volatile private var toApp: ((ByteArray) -> Unit)? = null
    @Volatile private var notifying = false

    init {
        shadowOf(device).apply {
            setName(NAME)
            setBondState(BluetoothDevice.BOND_BONDED)
            setGattConnectionInterceptor { gatt -> onNewGattConnection(gatt) }
        }
    }

    /** One advertisement: to the scans running now and to those started later. */
    fun advertise() {
        val adv = byteArrayOf(2, 1, 6, 6, 9) + NAME.toByteArray() + byteArrayOf(5, 0xFF.toByte(), 0xAA.toByte(), 0x1E, 0, 0)
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(
            ScanRecord::class.java, "parseFromBytes", ReflectionHelpers.ClassParameter.from(ByteArray::class.java, adv)
        )
        val result = ScanResult(device, record, -50, SystemClock.elapsedRealtimeNanos())
        shadowOf(scanner).addScanResult(result)
        shadowOf(scanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** Advertises again every [periodMs] until [stopAdvertising], as a lock that is switched on does. */
    fun startAdvertising(periodMs: Long = 1000) {
        stopAdvertising()
        advertising = executor.scheduleAtFixedRate({ advertise() }, 0, periodMs, TimeUnit.MILLISECONDS)
    }

    fun stopAdvertising() {
        advertising?.cancel(false)
        advertising = null
    }

    private var advertising: java.util.concurrent.ScheduledFuture<*>? = null

    private fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        services.forEach(shadow::addDiscoverableService)
        shadow.allowCharacteristicNotification(notify)
        shadow.setRssi(-50)
        val app = shadow.gattCallback
        shadow.setGattCallback(Link(app))
        synchronized(this) { session = null; pending = null; notifying = false; reads = -1 }
        toApp = { event -> if (notifying) app.onCharacteristicChanged(gatt, notify, event) }
        executor.schedule({ shadow.notifyConnection(address) }, 50, TimeUnit.MILLISECONDS)
    }

    /** Sees the app's writes and forwards every callback to the app. */
    private inner class Link(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) = app.onConnectionStateChange(gatt, status, newState)
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = app.onServicesDiscovered(gatt, status)
        override fun onPhyUpdate(gatt: BluetoothGatt, txPhy: Int, rxPhy: Int, status: Int) = app.onPhyUpdate(gatt, txPhy, rxPhy, status)
        override fun onDescriptorWrite(gatt: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) {
            if (d.uuid == CCCD) notifying = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(d.value)
            app.onDescriptorWrite(gatt, d, status)
        }
        override fun onMtuChanged(gatt: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(gatt, mtu, status)
        override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) = app.onReadRemoteRssi(gatt, rssi, status)
        @Deprecated("Deprecated in Java")
        override fun onCharacteristicRead(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(gatt, ch, status)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            app.onCharacteristicWrite(gatt, ch, status)
            if (ch.uuid != write.uuid || silent) return
            val request = shadowOf(gatt).latestWrittenBytes.clone()
            executor.schedule({
                answer(request).forEachIndexed { i, reply ->
                    if (i > 0) Thread.sleep(200)
                    if (notifying) app.onCharacteristicChanged(gatt, notify, reply)
                }
            }, 150, TimeUnit.MILLISECONDS)
        }
    }

    /** The user holds [offeredKey] to the lock's reader: a key event, once the app has asked for a code. */
    fun presentKey() = executor.execute {
        val event = synchronized(this) {
            session?.takeIf { reads >= 0 }?.encryptAll(byteArrayOf(0xCC.toByte(), 0x0B, 0x00, 0x09) + offeredKey + (++reads).toByte())
        }
        event?.let { toApp?.invoke(it) }
    }

    /** The notifications for one write, in order (sent 200 ms apart). */
    @Synchronized
    private fun answer(request: ByteArray): List<ByteArray> {
        val secured = session
        if (secured == null) {
            val expected = pending
            if (expected != null) return confirm(expected, expected.decryptAll(request))
            if (request.size != 68 || request[0] != 0xAA.toByte()) return emptyList()
            val lock = ECDHSession()
            val appKey = byteArrayOf(0x04) + request.copyOfRange(4, 68)
            pending = AESSession(Secret(lock.generateSecret(appKey)))
            pendingCommand = request[1].toInt()
            val lockKey = lock.publicKeyAsBytes(false).copyOfRange(1, 65)
            return when (pendingCommand) {
                0x0A -> {
                    nonce = ByteArray(16).also(random::nextBytes)
                    listOf(byteArrayOf(0x55, 0x0A, 0x00, 0x50) + lockKey + nonce)
                }
                0x08 -> listOf(byteArrayOf(0x55, 0x08, 0x00, 0x40) + lockKey)
                else -> emptyList<ByteArray>().also { pending = null }
            }
        }
        val command = secured.decryptAll(request)
        received.add(command)
        fun reply(vararg bytes: Int) = secured.encryptAll(ByteArray(bytes.size) { bytes[it].toByte() })
        return when {
            command.starts(0xAA, 0x0C, 0x00, 0x08) ->
                listOf(reply(0x55, 0x0C, 0x00, 0x01, if (command.copyOfRange(4, 12).contentEquals(key)) 0x00 else 0xFF))
            command.starts(0xAA, 0x06, 0x00, 0x00) -> listOf(reply(0x55, 0x06, 0x00, 0x01, 0x00))
            command.starts(0xAA, 0x0D, 0x00, 0x00) -> if (refuseCode) listOf(reply(0x55, 0x0D, 0x00, 0x01, 0xFF))
                else listOf(reply(0x55, 0x0D, 0x00, 0x01, 0x00), reply(0xCC, 0x0D, 0x00, 0x00)).also { reads = 0 }
            else -> emptyList()
        }
    }

    /** Second handshake step: the user's nonce or the admin password, under the new session. */
    private fun confirm(candidate: AESSession, plain: ByteArray): List<ByteArray> {
        pending = null
        val ok = if (pendingCommand == 0x0A) plain.starts(0xAA, 0x0A, 0x00, 0x10) && plain.copyOfRange(4, 20).contentEquals(nonce)
        else plain.starts(0xAA, 0x08, 0x00, 0x10) &&
                plain.copyOfRange(4, 20).contentEquals(adminPassword.toByteArray(Charsets.US_ASCII).copyOf(16))
        if (ok) session = candidate
        return listOf(candidate.encryptAll(byteArrayOf(0x55, pendingCommand.toByte(), 0x00, 0x01, if (ok) 0x00 else 0xFF.toByte())))
    }

    private fun ByteArray.starts(vararg head: Int) = size >= head.size && head.indices.all { this[it] == head[it].toByte() }

    private fun readable(prefix: String, value: ByteArray) =
        BluetoothGattCharacteristic(uuid(prefix), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ)
            .apply { setValue(value) }

    companion object {
        const val NAME = "iLock"
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val PROPERTY_WRITE_ANY = BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
        private const val PERMISSION_WRITE = BluetoothGattCharacteristic.PERMISSION_WRITE

        private fun uuid(prefix: String) = UUID.fromString("$prefix-b5a3-f393-e0a9-e50e24dcca9e")
    }
}
