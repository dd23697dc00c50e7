/*
 * Keeps one Model that describes the lock connection: the device, its state, the secure-session
 * flags, the MTU, the bootloader flag, the note, the firmware version and the session password.
 * onConnectionUpdate rebuilds the Model from the current one and carries session fields over only
 * while the new state is not a disconnected one. The other setters patch a few fields with copy
 * and do nothing while the value is null. releaseConnection, updateMTU and any onConnectionUpdate
 * call not marked as on the main thread go through mainHandler. The remaining setters call
 * setValue directly, so callers must already be on the main thread.
 */
package ru.sylarix.ilock.ldata

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import net.talsaren.kab.result.ReadResult
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.DeviceState
import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.util.DeviceNote

/**
 * The value starts as a Model with no device, a disconnected state stamped at construction,
 * skipSessionInit true and MTU 0. Because that value is not null, the copy-based setters work even
 * before the first connection update.
 */
class ILockConnectionLiveData : LiveData<ILockConnectionLiveData.Model?>(
    Model(
        null,
        DeviceState(System.currentTimeMillis(), ILock.DEVICE_STATE_DISCONNECTED),
        true,
        null,
        false,
        0,
        false,
        null,
        null,
        null
    )
) {
    /**
     * Updates made off the main thread run on it in order, each reading the value current then, so
     * one posted before a setter neither undoes that setter nor is lost to it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * This keeps every other field and swaps only the state for code 5 with a fresh timestamp. On
     * a null value it sets null.
     */
    fun releaseConnection() {
        mainHandler.post { setValue(
            value?.copy(
                state = DeviceState(
                    System.currentTimeMillis(),
                    ILock.DEVICE_STATE_DISCONNECTED
                )
            )
        ) }
    }

    /**
     * Java callers also get an overload without uiThread, which defaults to false and so always
     * posts.
     */
    @JvmOverloads
    fun onConnectionUpdate(device: Device?, state: DeviceState?, uiThread: Boolean = false) {
        // A call with uiThread false posts itself again with true, so everything below runs on the
        // main thread. A caller already there can pass true to apply the update at once.
        if (!uiThread) {
            mainHandler.post { onConnectionUpdate(device, state, true) }
            return
        }
        // A null device or state keeps the current device and every other field and only marks the
        // state disconnected with a new timestamp. A null value stays null.
        if (device == null || state == null) {
            val v = value
            if (v != null) setValue(v.copy(state = DeviceState(System.currentTimeMillis(), ILock.DEVICE_STATE_DISCONNECTED)))
            return
        }
        val cur = value
        // nullableEquals is false when only one side is null, so with no current value the update
        // always goes ahead. An identical device and state pair is dropped without notifying
        // observers.
        if (nullableEquals(device, cur?.device) && nullableEquals(state, cur?.state)) {
            return
        }
        val dev = state.isDisconnectedState()
        // Example: the device is ready with a secured session and an MTU above the default, then a
        // disconnected state arrives. The result has skipSessionInit false,
        // failedToCreateSecureSession null, securedSessionExists false, MTU DEFAULT_MTU, and a
        // null note, version and password, while inBootloader is carried over unchanged.
        val model = Model(
            device,
            state,
            !dev,
            if (!dev) cur?.failedToCreateSecureSession else null,
            !dev && (cur?.securedSessionExists ?: false),
            if (dev || cur == null) ILock.DEFAULT_MTU else cur.MTU,
            cur?.inBootloader ?: false,
            if (!dev) cur?.deviceNote else null,
            if (!dev) cur?.firmwareVersion else null,
            if (!dev) cur?.sessionPassword else null
        )
        // setValue applies at once and must run on the main thread; an update not marked as made
        // there was handed to mainHandler above and runs here later.
        setValue(model)
    }

    /**
     * updateMTU hands the update to the main thread, so it can be called off it. The setters below
     * use setValue and need the main thread.
     */
    fun updateMTU(newMTU: Int) {
        // The current value is read inside the posted block, so the copy starts from whatever
        // value holds when it runs.
        mainHandler.post {
            val v = value
            if (v != null) setValue(v.copy(MTU = newMTU))
        }
    }

    fun setBootloader(inBootloader: Boolean) {
        val v = value
        if (v != null) setValue(v.copy(inBootloader = inBootloader))
    }

    fun failedToCreateSecuredSession() {
        val v = value
        // A failure also clears skipSessionInit and any earlier success flag.
        if (v != null) setValue(v.copy(skipSessionInit = false, failedToCreateSecureSession = true, securedSessionExists = false))
    }

    fun securedSessionCreated() {
        val v = value
        // A created session also clears inBootloader.
        if (v != null) setValue(v.copy(skipSessionInit = false, failedToCreateSecureSession = false, securedSessionExists = true, inBootloader = false))
    }

    fun provideNote(deviceNote: DeviceNote?) {
        val v = value
        if (v != null) setValue(v.copy(skipSessionInit = false, deviceNote = deviceNote))
    }

    fun setPassword(password: String?) {
        val v = value
        if (v != null) setValue(v.copy(skipSessionInit = false, sessionPassword = password))
    }

    fun provideFirmwareVersion(firmwareVersionBytes: ByteArray) {
        // Input that is not 4 bytes long gives null, which replaces any firmware version already
        // stored.
        val version = getFirmwareVersion(firmwareVersionBytes)
        val v = value
        if (v != null) setValue(v.copy(skipSessionInit = false, firmwareVersion = version))
    }

    fun onStatusRead(readResult: ReadResult) {
        // Expects a ReadResult.ReadSuccess and passes its bytes on as firmware-version data.
        provideFirmwareVersion((readResult as ReadResult.ReadSuccess).bytes)
    }

    fun onBootModeChecked(isBootMode: Boolean) = setBootloader(isBootMode)

    /** Wraps [noteBytes] into [DeviceNote]; a null noteBytes builds no DeviceNote and passes null on. */
    fun onNotesRead(noteBytes: ByteArray?) {
        provideNote(noteBytes?.let { DeviceNote(it) })
    }

    /**
     * Identical references, including two nulls, give true. Exactly one null gives false,
     * different runtime classes give false, and any other pair falls back to equals.
     */
    private fun nullableEquals(o: Any?, t: Any?): Boolean {
        if (o === t) return true
        if (o == null && t != null || o != null && t == null || o == null && t == null) return false
        return if (o?.javaClass != t?.javaClass) false else o?.equals(t) ?: false
    }

    data class Model(
        val device: Device?,
        val state: DeviceState?,
        val skipSessionInit: Boolean = true,
        val failedToCreateSecureSession: Boolean? = null,
        val securedSessionExists: Boolean = false,
        val MTU: Int,
        val inBootloader: Boolean = false,
        val deviceNote: DeviceNote?,
        val firmwareVersion: String?,
        val sessionPassword: String?
    ) {
        /**
         * This is not the opposite of isConnected. A state in CONNECTING_STATES makes both return
         * false.
         */
        fun isDisconnected(): Boolean = device == null || state == null || state.isDisconnectedState()
        fun isConnected(): Boolean = device != null && state != null && state.state == ILock.DEVICE_STATE_DEVICE_READY
        fun isSecureConnectionEstablished(): Boolean = securedSessionExists
        fun isFailedToCreateSecureSession(): Boolean? = failedToCreateSecureSession
        /**
         * A null state counts as DISCONNECTED, so it is never in progress but is always a
         * connection endpoint.
         */
        fun isConnectionInProgress(): Boolean = CONNECTING_STATES.contains(state?.state ?: ILock.DEVICE_STATE_DISCONNECTED)
        fun connectionEndpoint(): Boolean = CONNECTION_ENDPOINT_STATES.contains(state?.state ?: ILock.DEVICE_STATE_DISCONNECTED)

        // sessionPassword takes no part in equality and hashing
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as Model
            if (device != other.device) return false
            if (state != other.state) return false
            if (skipSessionInit != other.skipSessionInit) return false
            if (failedToCreateSecureSession != other.failedToCreateSecureSession) return false
            if (securedSessionExists != other.securedSessionExists) return false
            if (MTU != other.MTU) return false
            if (inBootloader != other.inBootloader) return false
            // This branch gives the same result as the plain != used for the other fields.
            if (deviceNote != null) {
                if (other.deviceNote == null) return false
                if (deviceNote != other.deviceNote) return false
            } else if (other.deviceNote != null) return false
            if (firmwareVersion != other.firmwareVersion) return false
            return true
        }

        /**
         * Follows equals field by field and leaves out sessionPassword, so models that differ only
         * in password are equal and hash the same.
         */
        override fun hashCode(): Int {
            var result = device?.hashCode() ?: 0
            result = 31 * result + (state?.hashCode() ?: 0)
            result = 31 * result + skipSessionInit.hashCode()
            result = 31 * result + (failedToCreateSecureSession?.hashCode() ?: 0)
            result = 31 * result + securedSessionExists.hashCode()
            result = 31 * result + MTU
            result = 31 * result + inBootloader.hashCode()
            result = 31 * result + (deviceNote?.hashCode() ?: 0)
            result = 31 * result + (firmwareVersion?.hashCode() ?: 0)
            return result
        }

        companion object {
            /**
             * The states reported by isConnectionInProgress.
             */
            private val CONNECTING_STATES = intArrayOf(
                ILock.DEVICE_STATE_ATTACHED,
                ILock.DEVICE_STATE_CONNECTING,
                ILock.DEVICE_STATE_DEVICE_CONNECTED,
                ILock.DEVICE_STATE_SERVICES_DISCOVERY,
                ILock.DEVICE_STATE_SERVICES_DISCOVERED
            )
            /**
             * The states at which connectionEndpoint reports that an attempt has ended, whether by
             * a normal disconnect or by an error.
             */
            private val CONNECTION_ENDPOINT_STATES = intArrayOf(
                ILock.DEVICE_STATE_DISCONNECTED,
                ILock.DEVICE_STATE_LINK_LOSS_OCCURRED,
                ILock.DEVICE_STATE_BONDING_REQUIRED,
                ILock.DEVICE_STATE_BONDING_FAILED,
                ILock.DEVICE_STATE_BLE_MANAGER_DEVICE_NOT_SUPPORTED,
                ILock.DEVICE_STATE_DETACHED,
                ILock.DEVICE_STATE_BLE_MANAGER_ERROR
            )
        }
    }

    companion object {
        /**
         * Only a length of exactly 4 counts as a version. Byte 0 is skipped, and bytes 1 to 3 are
         * each turned into a character to form "a.bc"; for example, characters '1', '0' and '2'
         * give "1.02".
         */
        private fun isDeviceInfoVersion(bytes: ByteArray): Boolean = bytes.size == 4
        private fun getFirmwareVersion(bytes: ByteArray): String? =
            if (isDeviceInfoVersion(bytes)) "${bytes[1].toInt().toChar()}.${bytes[2].toInt().toChar()}${bytes[3].toInt().toChar()}" else null
    }
}
