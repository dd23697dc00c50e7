/*
 * Drives one Bluetooth LE lock. It connects through the AbstractBleDevice base, prepares the link
 * in onReady, and then relays notifications, RSSI and connection states to a
 * BLEAbstractMasterManagerAdapter. connect stores the requested ConnectionType and address, starts
 * the base connection, and launches three coroutines that poll deviceReady before collecting from
 * gattFacade(). Once the link is ready, onReady sets the MTU, reads the status and notes
 * characteristics, checks for boot mode and, for admin or user links, builds the AES session that
 * encrypt, decrypt, secureWrite and secureRead depend on. Every read and write, plain or secure,
 * is reported as an Operation on loggingChannel, and notifications pass through decrypt before
 * listeners of notificationChannel() see them.
 */
package ru.sylarix.ilock.device.ilock

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import android.os.Build
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import net.talsaren.kab.AbstractBleDevice
import net.talsaren.kab.OnBleDeviceDisconnected
import net.talsaren.kab.model.ApplicationCharacteristic
import net.talsaren.kab.model.BleConnection
import net.talsaren.kab.model.BleConnectionState
import net.talsaren.kab.model.ServiceType
import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.result.MTUResult
import net.talsaren.kab.result.ReadResult
import net.talsaren.kab.result.WriteResult
import net.talsaren.kab.utility.ILogger
import ru.sylarix.ilock.device.blemanager.BLEAbstractMasterManagerAdapter
import ru.sylarix.ilock.device.ilock.sc.SecureConnectionFactory
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.util.encryption.AESSession
import ru.sylarix.ilock.util.extension.startsWith

/**
 * Fixed link settings go to the base: bonding on, 30 s to connect, 45 s to bond, 4 s per read and
 * write, 1 s for MTU and PHY requests, three connection attempts and no autoConnect.
 * rssiUpdatePeriod defaults to 2000 ms, while desiredMTU, the logger and the disconnect listener
 * are handed to the base as given.
 */
class ILock constructor(
    private val manager: BLEAbstractMasterManagerAdapter,
    private val secureConnectionFactory: SecureConnectionFactory,
    private val connectionSession: ILockConnectionLiveData,
    onBleDeviceDisconnected : OnBleDeviceDisconnected? = null,
    l : ILogger?,
    rssiUpdatePeriod : Long? = 2000L,
    desiredMTU : Int? = null,
    autoSubscription: Boolean = true
) : AbstractBleDevice(
    bondingEnabled = AtomicBoolean(true),
    rssiUpdatePeriodMS = rssiUpdatePeriod,
    desiredMTU = desiredMTU,
    autoSubscription = autoSubscription,
    logger = l,
    onBleDeviceDisconnectedListener = onBleDeviceDisconnected,
    connectionTimeoutMS = 30_000L,
    bondingTimeoutMS = 45_000L,
    readTimeoutMS = 4_000L,
    writeTimeoutMS = 4_000L,
    mtuRequestTimeoutMS = 1_000L,
    phyRequestTimeoutMS = 1_000L,
    connectionAttempts = 3,
    autoConnect = false
){

    /**
     * Chosen by SDK level: from Android O the mask constant is used, below it PHY_LE_1M.
     */
    override val desiredPhyLe : Int = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        BluetoothDevice.PHY_LE_1M_MASK
    else
        BluetoothDevice.PHY_LE_1M

    /**
     * The characteristics this device declares to the base: write and notify on the lock service,
     * status and notes on the info service. Their ids are WRITE_ID through NOTES_ID.
     */
    override val applicationCharacteristics: LinkedList<ApplicationCharacteristic> = LinkedList<ApplicationCharacteristic>().apply {
        add(DEVICE_WRITE_CHAR)
        add(DEVICE_NOTIFICATION_CHAR)
        add(DEVICE_STATUS_CHAR)
        add(DEVICE_NOTES_CHAR)
    }

    /**
     * Set by connect before the link starts and read by onReady to choose the handshake. It starts
     * as RawConnection, so onReady skips the handshake unless connect(device, context,
     * connectionType) set another type.
     */
    private var connectionType: ConnectionType = ConnectionType.RawConnection
    /**
     * Placeholder until connect copies device.address in. getDeviceSetup and both error reporters
     * publish whatever value it holds at that moment.
     */
    private var address = "00:00:00:00:00:00"

    /**
     * Buffer of one. It is filled only by the wrapper that onReady launches and is handed out by
     * notificationChannel(). Subscribers therefore receive decrypted payloads, or raw ones while
     * securedSession is null.
     */
    internal val decryptedNotificationChannel = BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>>(1)
    /**
     * Each read and write override sends one Operation here. Because send can suspend while a
     * subscriber lags behind the buffer of one, a slow log reader can hold up device I/O.
     */
    val loggingChannel = BroadcastChannel<Operation>(1)

    /**
     * Both accessors lock the ILock instance, the same monitor used by encrypt and decrypt, so the
     * session cannot be replaced in the middle of one of those calls. Null means no secure
     * session: onReady sets it to null first and to the handshake result at the end.
     */
    @get:Synchronized
    @set:Synchronized
    var securedSession: AESSession? = null


    /**
     * Pushes an error state with status 2 and APP_GATT_CONNECTION_SECURE_SESSION_ERROR into the
     * base's device-state flow. monitorConnectionState then forwards status 2 to
     * manager.onConnectionError. The cast requires deviceState to be a MutableStateFlow at run
     * time; otherwise it throws ClassCastException.
     */
    private fun notifySecureSessionError()
    {
        (gattFacade().deviceState as MutableStateFlow<BleConnection>).value = BleConnection(
            deviceUid = address,
            deviceName = bleDeviceName(),
            bleConnectionState = BleConnectionState.ConnectionStateError(
                status = 2,
                error = APP_GATT_CONNECTION_SECURE_SESSION_ERROR
            ),
            true
        )
    }


    /**
     * Returns false only when an admin or user handshake yields no session. Every other path
     * returns true, including raw links and boot mode. The order matters: the decrypt relay first,
     * then the MTU, status, notes and finally the handshake.
     */
    override suspend fun onReady() : Boolean
    {
        // Started before the secure handshake. Until securedSession is set, decrypt() passes
        // notifications through unchanged, so the handshake replies reach listeners as raw bytes.
        // A session left from an earlier link of this instance is dropped first.
        securedSession = null
        launchUnSecureNotificationWrapper()

        //Requesting MTU as standard
        val mtuResult = gattFacade().requestMTU(RECOMMENDED_MTU, 1_000L, TimeUnit.MILLISECONDS)
        if(mtuResult is MTUResult.MTUSuccess)
            manager.updateMTU(mtuResult.mtu)
        else
            manager.updateMTU(DEFAULT_MTU)


        //Short pause after the MTU exchange before reading
        delay(500)


        //Checking boot mode
        val statusResult = read(DEVICE_STATUS_CHAR.asTarget(), 3_000L)

        //Check is it internal bootloader mode
        val bootMode = if(statusResult is ReadResult.ReadSuccess)
        {
            // Boot mode means the status bytes begin with 0x32, 0xA5. Status 32 A5 01 counts as
            // boot mode; 32 A4 01 does not. A failed status read counts as not boot mode, and a
            // boot-mode status is not passed to onStatusRead.
            val isBootMode = statusResult.bytes.startsWith(BOOT_MODE)
            if(!isBootMode) {
                // Each connectionSession callback runs on Dispatchers.Main, and onReady suspends
                // until it returns. Callbacks therefore arrive in the order status, boot mode,
                // notes.
                withContext(Dispatchers.Main) { connectionSession.onStatusRead(statusResult) }
            }
            isBootMode
        }
        else
            false

        withContext(Dispatchers.Main) { connectionSession.onBootModeChecked(bootMode) }

        //Reading notes
        val notesResult = read(DEVICE_NOTES_CHAR.asTarget(), 3_000L)

        // A failed or timed-out notes read reaches onNotesRead as null, not as an empty array.
        val notes = if(notesResult is ReadResult.ReadSuccess)
            notesResult.bytes else null

        withContext(Dispatchers.Main) { connectionSession.onNotesRead(notes) }


        //connect iLock utilizing default procedures
        val session = when(val type = connectionType)
        {
            is ConnectionType.AdminConnection -> {
                // In boot mode an admin link skips the handshake and still reports success.
                // securedSession stays null, so secureWrite and secureRead throw on this link.
                if(bootMode){
                    return true
                }

                // The password goes only to the factory. connect(this) runs the handshake over
                // this device, and a null result is treated below as a failed handshake.
                secureConnectionFactory.buildAdminConnection(type.password).connect(
                        this
                )
            }
            is ConnectionType.UserConnection -> {
                // Same boot-mode shortcut as for admin links: no handshake, success reported, no
                // session.
                if(bootMode){
                    return true
                }

                secureConnectionFactory.buildUserConnection().connect(
                        this
                )
            }
            is ConnectionType.RawConnection -> {
                // Raw connections skip the handshake and leave securedSession unset.
                return true
            }
        }

        // Stored before the null check. After a failed handshake securedSession stays null, and
        // encrypt and decrypt keep passing bytes through unchanged.
        securedSession = session

        return if(session == null)
        {
            // Publishes the status-2 error through deviceState before reporting failure, so the
            // manager hears of it through monitorConnectionState.
            notifySecureSessionError()
            false
        }
        else{
            true
        }
    }


    /**
     * Works like notifySecureSessionError but with status 3 and SECURE_CONNECTION_ERROR, so
     * monitorConnectionState forwards status 3 to onConnectionError. It relies on the same
     * MutableStateFlow cast.
     */
    fun setErrorForSecuredRoutine()
    {
        (gattFacade().deviceState as MutableStateFlow<BleConnection>).value = BleConnection(
            deviceUid = address,
            deviceName = bleDeviceName(),
            bleConnectionState = BleConnectionState.ConnectionStateError(
                status = 3,
                error = SECURE_CONNECTION_ERROR
            ),
            true
        )
    }


    /**
     * Builds a Device from fixed values and the current address, which stays 00:00:00:00:00:00
     * until connect runs. qualifiedName is null only for local or anonymous classes, so for ILock
     * the throw is not reached.
     */
    @Throws(IllegalStateException::class)
    fun getDeviceSetup(): Device {
        return Device(
                name = DEVICE_NAME,
                address = address,
                className = ILock::class.qualifiedName
                ?: throw IllegalStateException("Error retrieving cls name"),
                connectionType = BLE_DEVICE
        )
    }


    /**
     * connectionType and address must be assigned before the base connect, because onReady and the
     * error reporters read them. The three monitors are launched right afterwards; each waits on
     * deviceReady, so starting them before the link is up is expected.
     */
    fun connect(
        device: Device,
        context: Context,
        connectionType: ConnectionType
    )
    {
        this.connectionType = connectionType

        val adapter = BluetoothAdapter.getDefaultAdapter()

        address = device.address

        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address. By then connectionType and address have already been overwritten.
        val androidDevice = adapter.getRemoteDevice(device.address)

        connect(androidDevice, context)

        launchNotificationStateFlow(device)
        launchRssiStateFlow()
        launchConnectionStateFlow(device)
    }

    /**
     * Polls deviceReady every 100 ms, then passes each notification payload to the manager with
     * fixed extra arguments. The characteristic half of each pair is dropped.
     */
    private fun launchNotificationStateFlow(device: Device)
    {
        scope.launch(coroutineContext) {
            while (!deviceReady())
                delay(100)

            for (pair in gattFacade().notificationChannel.openSubscription()) {
                manager.onNotificationReceived(device, -1L, pair.second, 0, null)
            }
        }
    }



    /**
     * Returns at once; RSSI mirroring runs in its own coroutine in the device scope.
     */
    private fun launchRssiStateFlow()
    {
        scope.launch(coroutineContext) {
            monitorRssi(manager)
        }
    }

    private fun launchConnectionStateFlow(device: Device)
    {
        scope.launch(coroutineContext) {
            monitorConnectionState(
                manager = manager,
                device = device
            )
        }
    }

    /** Mirror gattFacade().rssi into [BLEAbstractMasterManagerAdapter.onRSSIChanged]. */
    private suspend fun monitorRssi(manager: BLEAbstractMasterManagerAdapter) {
        // Readings start only once the device is ready, so RSSI updates begin up to 100 ms after
        // readiness.
        while (!deviceReady()) delay(100L)
        gattFacade().rssi.collect { rssi -> manager.onRSSIChanged(rssi) }
    }

    /** Mirror gattFacade().deviceState into manager callbacks (unknown states are reported with error code 1478). */
    private suspend fun monitorConnectionState(manager: BLEAbstractMasterManagerAdapter, device: Device) {
        // Polls every 10 ms, tighter than the other monitors. The error reporters rely on
        // deviceState being a MutableStateFlow; for such a flow, collect starts with the current
        // state and may skip intermediate states while Main-thread callbacks lag.
        while (!deviceReady()) delay(10L)

        gattFacade().deviceState.collect { connection ->
            withContext(NonCancellable + Dispatchers.Main) {
                when (connection.bleConnectionState) {
                    BleConnectionState.Started -> {
                        manager.onStateChanged(DEVICE_STATE_ATTACHED, device)
                        l?.d("State changed: DEVICE ATTACHED")
                    }
                    BleConnectionState.Disconnected -> {
                        manager.onStateChanged(DEVICE_STATE_DISCONNECTED, device)
                        l?.d("State changed: DEVICE DISCONNECTED")
                    }
                    BleConnectionState.Connecting -> {
                        manager.onStateChanged(DEVICE_STATE_CONNECTING, device)
                        l?.d("State changed: DEVICE CONNECTING")
                    }
                    BleConnectionState.Connected -> {
                        manager.onStateChanged(DEVICE_STATE_DEVICE_CONNECTED, device)
                        l?.d("State changed: DEVICE CONNECTED")
                    }
                    BleConnectionState.ServicesDiscoveryStarted -> {
                        manager.onStateChanged(
                            DEVICE_STATE_SERVICES_DISCOVERY,
                            device,
                        )
                        l?.d("State changed: DEVICE CONNECTED (ACQUIRING SERVICES)")
                    }
                    BleConnectionState.Disconnecting -> {
                        manager.onStateChanged(DEVICE_STATE_DISCONNECTING, device)
                        l?.d("State changed: DEVICE DISCONNECTING")
                    }
                    is BleConnectionState.UnknownState -> {
                        // UnknownState carries no status, so the fixed code 1478 goes to
                        // onConnectionError. Every error branch calls onConnectionError before
                        // onStateChanged.
                        manager.onConnectionError(DEVICE_STATE_BLE_MANAGER_ERROR, device, 1478)
                        manager.onStateChanged(DEVICE_STATE_BLE_MANAGER_ERROR, device)
                        l?.e("State changed: UNKNOWN STATE")
                    }
                    is BleConnectionState.ConnectionStateError -> {
                        // The status comes from the state itself. The value 2 pushed by
                        // notifySecureSessionError, or 3 from setErrorForSecuredRoutine, arrives
                        // here.
                        manager.onConnectionError(
                            DEVICE_STATE_BLE_MANAGER_ERROR,
                            device,
                            connection.bleConnectionState.status,
                        )
                        manager.onStateChanged(DEVICE_STATE_BLE_MANAGER_ERROR, device)
                        l?.e("State changed: BLE MANAGER ERROR (CONNECTION ERROR)")
                    }
                    is BleConnectionState.ServicesDiscoveryError -> {
                        manager.onConnectionError(
                            DEVICE_STATE_BLE_MANAGER_ERROR,
                            device,
                            connection.bleConnectionState.status,
                        )
                        manager.onStateChanged(DEVICE_STATE_BLE_MANAGER_ERROR, device)
                        l?.e("State changed: BLE MANAGER ERROR (SERVICE DISCOVERY ERROR)")
                    }
                    is BleConnectionState.ConnectionStateTimeout -> {
                        manager.onConnectionError(
                            DEVICE_STATE_BLE_MANAGER_ERROR,
                            device,
                            connection.bleConnectionState.status,
                        )
                        manager.onStateChanged(DEVICE_STATE_BLE_MANAGER_ERROR, device)
                        l?.e("State changed: BLE MANAGER ERROR (CONNECTION STAGE TIMEOUT)")
                    }
                    is BleConnectionState.ServicesDiscoveryTimeout -> {
                        manager.onConnectionError(
                            DEVICE_STATE_BLE_MANAGER_ERROR,
                            device,
                            connection.bleConnectionState.status,
                        )
                        manager.onStateChanged(DEVICE_STATE_BLE_MANAGER_ERROR, device)
                        l?.e("State changed: BLE MANAGER ERROR (SERVICE DISCOVERY TIMEOUT)")
                    }
                    BleConnectionState.ServicesDiscovered -> {
                        manager.onStateChanged(
                            DEVICE_STATE_SERVICES_DISCOVERED,
                            device,
                        )
                        l?.d("Stated changed: SERVICES DISCOVERED")
                    }
                    is BleConnectionState.ConnectionReady -> {
                        l?.d("Stated changed: DEVICE READY")
                        // Readiness is reported with DEVICE_STATE_SERVICES_DISCOVERED, the same
                        // code as the branch above. What sets it apart is setDevice, which hands
                        // this instance to the manager.
                        manager.onStateChanged(
                            DEVICE_STATE_SERVICES_DISCOVERED,
                            device,
                        )
                        manager.setDevice(this@ILock)
                    }
                }
            }
        }
    }

    /**
     * Result of encrypt and decrypt, where encrypted describes the bytes held. encrypt sets it
     * true only when a session encrypted them. decrypt sets it false when a session decrypted
     * them, and true when the bytes came back untouched.
     */
    data class SecuredBytes(val encrypted : Boolean, val bytes : ByteArray)
    {
        /**
         * Overridden because a data class compares ByteArray by reference. This version compares
         * content, and hashCode below matches it.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as SecuredBytes

            if (encrypted != other.encrypted) return false
            if (!bytes.contentEquals(other.bytes)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = encrypted.hashCode()
            result = 31 * result + bytes.contentHashCode()
            return result
        }
    }

    /**
     * Without a session the input array itself is returned, flagged unencrypted, and secureWrite
     * rejects that case.
     */
    @Synchronized
    fun encrypt(bytes : ByteArray) : SecuredBytes
    {
        val session = securedSession
        return if(session != null){
            SecuredBytes(true, session.encryptAll(bytes))
        }
        else{
            SecuredBytes(false, bytes)
        }
    }

    /**
     * Without a session the same array comes back flagged encrypted=true, meaning still in wire
     * form. secureRead rejects that case, while unSecureFlow forwards such bytes as they are.
     */
    @Synchronized
    fun decrypt(bytes: ByteArray) : SecuredBytes
    {
        val session = securedSession
        return if(session != null){
            SecuredBytes(false, session.decryptAll(bytes))
        }
        else{
            SecuredBytes(true, bytes)
        }
    }

    /**
     * One log record on loggingChannel. data holds the plaintext for secure operations and the
     * wire bytes for plain ones; failed reads carry an empty array. equals and hashCode compare
     * data by content.
     */
    data class Operation(val isWrite : Boolean, val secure: Boolean, val success : Boolean, val data: ByteArray)
    {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as Operation

            if (isWrite != other.isWrite) return false
            if (secure != other.secure) return false
            if (success != other.success) return false
            if (!data.contentEquals(other.data)) return false

            return true
        }

        override fun hashCode(): Int {
            var result = isWrite.hashCode()
            result = 31 * result + secure.hashCode()
            result = 31 * result + success.hashCode()
            result = 31 * result + data.contentHashCode()
            return result
        }
    }

    /**
     * Encrypts the bytes, writes them through the overridden write and logs the plaintext. Because
     * write is the override, one secure write yields two records: first a plain one with the
     * ciphertext, then a secure one with the original bytes. With no session it throws
     * IllegalStateException; that and any other exception are logged as a failure and rethrown.
     */
    suspend fun secureWrite(target: Long, bytes: ByteArray, timeoutMS: Long) : WriteResult
    {
        return try {
            val securedResult = encrypt(bytes)

            if(!securedResult.encrypted)
                throw IllegalStateException("No secured session exists!")

            val result = write(target = target, bytes = securedResult.bytes,
                    timeoutMS = timeoutMS)


            if(result is WriteResult.WriteSuccess)
            {
                loggingChannel.send(Operation(isWrite = true, secure = true, success = true, data = bytes))
            }
            else {
                loggingChannel.send(Operation(isWrite = true, secure = true, success = false, data = bytes))
            }

            result

        }catch (e : Throwable)
        {
            loggingChannel.send(Operation(isWrite = true, secure = true, success = false, data = bytes))
            throw e
        }
    }

    /**
     * Same flow as the Long overload, addressed by TargetCharacteristic.
     */
    suspend fun secureWrite(target: TargetCharacteristic, bytes: ByteArray, timeoutMS: Long) : WriteResult
    {
        return try {
            val securedResult = encrypt(bytes)

            if(!securedResult.encrypted)
                throw IllegalStateException("No secured session exists!")

            val result = write(target = target, bytes = securedResult.bytes,
                    timeoutMS = timeoutMS)


            if(result is WriteResult.WriteSuccess)
            {
                loggingChannel.send(Operation(isWrite = true, secure = true, success = true, data = bytes))
            }
            else {
                loggingChannel.send(Operation(isWrite = true, secure = true, success = false, data = bytes))
            }

            result

        }catch (e : Throwable)
        {
            loggingChannel.send(Operation(isWrite = true, secure = true, success = false, data = bytes))
            throw e
        }
    }

    /**
     * Logs each plain write with the exact bytes handed to the base, including ciphertext sent by
     * secureWrite. Success means a WriteSuccess result; every other result is logged as a failure.
     */
    override suspend fun write(target: Long, bytes: ByteArray, timeoutMS: Long?) : WriteResult {
        val result = super.write(target = target, bytes = bytes, timeoutMS = timeoutMS)

        if(result is WriteResult.WriteSuccess)
        {
            loggingChannel.send(Operation(isWrite = true, secure = false, success = true, data = bytes))
        }
        else
        {
            loggingChannel.send(Operation(isWrite = true, secure = false, success = false, data = bytes))
        }

        return result
    }

    /**
     * Same logging as the Long overload, addressed by TargetCharacteristic.
     */
    override suspend fun write(target: TargetCharacteristic, bytes: ByteArray, timeoutMS: Long?) : WriteResult {
        val result = super.write(target = target, bytes = bytes, timeoutMS = timeoutMS)

        if(result is WriteResult.WriteSuccess)
        {
            loggingChannel.send(Operation(isWrite = true, secure = false, success = true, data = bytes))
        }
        else
        {
            loggingChannel.send(Operation(isWrite = true, secure = false, success = false, data = bytes))
        }

        return result
    }

    /**
     * Reads through the overridden read, which logs the raw bytes, then decrypts. A successful
     * read without a session throws IllegalStateException, which the catch logs as a failure and
     * rethrows. A failed read logs a failure with empty data and returns the base result
     * unchanged.
     */
    suspend fun secureRead(target: Long, timeoutMS: Long) : ReadResult
    {
        return try {
            val result = read(target = target, timeoutMS = timeoutMS)

            if(result is ReadResult.ReadSuccess)
            {
                val decRes = decrypt(result.bytes)

                if(decRes.encrypted)
                    throw IllegalStateException("No secured session exists!")

                loggingChannel.send(Operation(isWrite = false, secure = true, success = true, data = decRes.bytes))

                // Returns a new ReadSuccess holding the plaintext, so callers never see
                // ciphertext. This early return skips the failure logging below.
                return ReadResult.ReadSuccess(decRes.bytes)
            }
            else
                loggingChannel.send(Operation(isWrite = false, secure = true, success = false, data = byteArrayOf()))
            result

        }catch (e : Throwable)
        {
            loggingChannel.send(Operation(isWrite = false, secure = true, success = false, data = byteArrayOf()))
            throw e
        }
    }

    /**
     * Same flow as the Long overload, addressed by TargetCharacteristic.
     */
    suspend fun secureRead(target: TargetCharacteristic, timeoutMS: Long) : ReadResult
    {
        return try {
            val result = read(target = target, timeoutMS = timeoutMS)

            if(result is ReadResult.ReadSuccess)
            {
                val decRes = decrypt(result.bytes)

                if(decRes.encrypted)
                    throw IllegalStateException("No secured session exists!")

                loggingChannel.send(Operation(isWrite = false, secure = true, success = true, data = decRes.bytes))

                return ReadResult.ReadSuccess(decRes.bytes)
            }
            else
                loggingChannel.send(Operation(isWrite = false, secure = true, success = false, data = byteArrayOf()))
            result

        }catch (e : Throwable)
        {
            loggingChannel.send(Operation(isWrite = false, secure = true, success = false, data = byteArrayOf()))
            throw e
        }
    }

    /**
     * Logs each plain read. onReady's status and notes reads and secureRead's raw reads all pass
     * through here.
     */
    override suspend fun read(target: Long, timeoutMS: Long?) : ReadResult {
        val result = super.read(target = target, timeoutMS = timeoutMS)

        if(result is ReadResult.ReadSuccess)
        {
            loggingChannel.send(Operation(isWrite = false, secure = false, success = true, data = result.bytes))
        }
        else
            loggingChannel.send(Operation(isWrite = false, secure = false, success = false, data = byteArrayOf()))

        return result
    }

    /**
     * Same logging as the Long overload, addressed by TargetCharacteristic.
     */
    override suspend fun read(target: TargetCharacteristic, timeoutMS: Long?) : ReadResult {
        val result = super.read(target = target, timeoutMS = timeoutMS)

        if(result is ReadResult.ReadSuccess)
        {
            loggingChannel.send(Operation(isWrite = false, secure = false, success = true, data = result.bytes))
        }
        else
            loggingChannel.send(Operation(isWrite = false, secure = false, success = false, data = byteArrayOf()))

        return result
    }


    /**
     * Passes each notification payload through decrypt and keeps the characteristic. decrypt reads
     * securedSession on every call, so notifications before the handshake pass through raw and
     * those after it are decrypted. channelFlow adds its own buffer between upstream and
     * downstream.
     */
    internal fun Flow<Pair<BluetoothGattCharacteristic, ByteArray>>.unSecureFlow(): Flow<Pair<BluetoothGattCharacteristic, ByteArray>> = channelFlow {
        this@unSecureFlow.collect { pair ->
            send(Pair(pair.first, decrypt(pair.second).bytes))
        }
    }


    // Forwards the raw notifications, decrypted, into decryptedNotificationChannel
    internal suspend fun launchUnSecureNotificationWrapper()
    {
        scope.launch {
            // Reads super's channel, not the overridden notificationChannel(), which returns
            // decryptedNotificationChannel. Reading the override here would feed this wrapper its
            // own output.
            // The buffer holds up to 32 raw notifications, so slow decryption or a full output
            // channel doesn't immediately suspend the subscription.
            super@ILock.notificationChannel().asFlow().buffer(capacity = 32).unSecureFlow().collect { pair ->
                decryptedNotificationChannel.send(pair)
            }
        }
    }


    /**
     * Every consumer of notificationChannel() gets the relayed stream. Only notifications relayed
     * after onReady starts the wrapper appear here.
     */
    override fun notificationChannel(): BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>> {
        return decryptedNotificationChannel
    }


    /**
     * Fixed name, also used as deviceName in both error reports.
     */
    override fun bleDeviceName(): String {
        return DEVICE_NAME
    }


    companion object{
        /**
         * Two services: the fff0 service holds the write and notify characteristics, and the ffe0
         * service holds status and notes.
         */
        @JvmStatic
        val ILOCK_SERVICE: UUID = UUID.fromString("6e40fff0-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmStatic
        val ILOCK_CHARACTERISTIC_WRITE: UUID = UUID.fromString("6e40fff1-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmStatic
        val ILOCK_CHARACTERISTIC_NOTIFICATIONS: UUID = UUID.fromString("6e40fff2-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmStatic
        val ILOCK_INFO_SERVICES: UUID = UUID.fromString("6f40ffe0-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmStatic
        val ILOCK_STATUS_CHARACTERISTIC: UUID = UUID.fromString("6f40ffe1-b5a3-f393-e0a9-e50e24dcca9e")
        @JvmStatic
        val ILOCK_NOTES_CHARACTERISTIC: UUID = UUID.fromString("6f40ffe2-b5a3-f393-e0a9-e50e24dcca9e")


        /**
         * Distinct ids given to the ApplicationCharacteristic entries below.
         */
        const val WRITE_ID = 0x31L
        const val NOTIFY_ID = 0x32L
        const val STATUS_ID = 0x33L
        const val NOTES_ID = 0x34L

        /**
         * Error code sent with status 2 by notifySecureSessionError.
         */
        const val APP_GATT_CONNECTION_SECURE_SESSION_ERROR = 0x203

        /**
         * Accepts both write with response and write without response.
         */
        @JvmField
        val DEVICE_WRITE_CHAR = ApplicationCharacteristic(
                service = ILOCK_SERVICE,
                characteristic = ILOCK_CHARACTERISTIC_WRITE,
                serviceTypes = mutableListOf(
                        ServiceType.Write,
                        ServiceType.WriteNoResponse
                ),
                id = WRITE_ID
        )

        @JvmStatic
        val DEVICE_NOTIFICATION_CHAR = ApplicationCharacteristic(
                service = ILOCK_SERVICE,
                characteristic = ILOCK_CHARACTERISTIC_NOTIFICATIONS,
                serviceTypes = mutableListOf(
                        ServiceType.Notify
                ),
                id = NOTIFY_ID
        )

        @JvmStatic
        val DEVICE_STATUS_CHAR = ApplicationCharacteristic(
                service = ILOCK_INFO_SERVICES,
                characteristic = ILOCK_STATUS_CHARACTERISTIC,
                serviceTypes = mutableListOf(
                        ServiceType.Read
                ),
                id = STATUS_ID
        )
        @JvmStatic
        val DEVICE_NOTES_CHAR = ApplicationCharacteristic(
                service = ILOCK_INFO_SERVICES,
                characteristic = ILOCK_NOTES_CHARACTERISTIC,
                serviceTypes = mutableListOf(
                        ServiceType.Read
                ),
                id = NOTES_ID
        )


        /**
         * Returned by bleDeviceName and used as the name in getDeviceSetup.
         */
        const val DEVICE_NAME = "iLock"

        /**
         * The manager gets DEFAULT_MTU when the MTU request fails.
         */
        const val DEFAULT_MTU = 23
        const val MIN_MTU = 90
        const val RECOMMENDED_MTU = 247

        /**
         * Error code used by setErrorForSecuredRoutine; Int.MAX_VALUE - 10 is 2147483637.
         */
        const val SECURE_CONNECTION_ERROR = Int.MAX_VALUE - 10

        /**
         * Codes passed to manager.onStateChanged. monitorConnectionState uses ATTACHED,
         * CONNECTING, DEVICE_CONNECTED, DISCONNECTING, DISCONNECTED, SERVICES_DISCOVERY,
         * SERVICES_DISCOVERED and BLE_MANAGER_ERROR.
         */
        const val DEVICE_STATE_ATTACHED = 0x1
        const val DEVICE_STATE_CONNECTING = 0x2
        const val DEVICE_STATE_DEVICE_CONNECTED = 0x3
        const val DEVICE_STATE_DISCONNECTING = 0x4
        const val DEVICE_STATE_DISCONNECTED = 0x5
        const val DEVICE_STATE_LINK_LOSS_OCCURRED = 0x6
        const val DEVICE_STATE_SERVICES_DISCOVERY = 0x7
        const val DEVICE_STATE_SERVICES_DISCOVERED = 0x8
        const val DEVICE_STATE_DEVICE_READY = 0x9
        const val DEVICE_STATE_BONDING_REQUIRED = 0xA
        const val DEVICE_STATE_BONDED = 0xB
        const val DEVICE_STATE_BONDING_FAILED = 0xC
        const val DEVICE_STATE_BLE_MANAGER_ERROR = 0xD
        const val DEVICE_STATE_BLE_MANAGER_DEVICE_NOT_SUPPORTED = 0xE
        const val DEVICE_STATE_DETACHED = 0xF

        /**
         * Two-byte status prefix that onReady treats as boot mode.
         */
        @JvmStatic
        val BOOT_MODE = byteArrayOf(0x32, 0xA5.toByte())
    }


    /**
     * Chosen per connect call. RawConnection skips the handshake, AdminConnection hands its
     * password to buildAdminConnection, and UserConnection uses buildUserConnection with no
     * credential. In boot mode, admin and user links end up with no session, as raw links do.
     */
    sealed class ConnectionType{
        object RawConnection: ConnectionType()
        class AdminConnection(val password: String): ConnectionType()
        object UserConnection: ConnectionType()
    }

}
