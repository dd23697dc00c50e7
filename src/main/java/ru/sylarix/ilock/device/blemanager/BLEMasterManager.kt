/*
 * Concrete manager that passes each notification to an optional listener, hex-logging it first
 * when the injector enables that. It offers suspend read and write wrappers, plain and secure,
 * over the current ILock with a default timeout. It publishes RSSI reports through a state flow.
 */
package ru.sylarix.ilock.device.blemanager

import kotlinx.coroutines.flow.MutableStateFlow

import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.utility.Hex

import ru.sylarix.ilock.device.ifaces.INotificationChannelListener
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.module.CoreModule

class BLEMasterManager(injector: CoreModule.Injector) : BLEConnectivityMasterManager(
    injector
) {

    companion object {
        /**
         * Used only when a caller passes a null timeout; any other value, zero included, is passed
         * through unchanged.
         */
        const val DEFAULT_IO_TIMEOUT = 1500L
    }

    var notificationChannelListener: INotificationChannelListener? = null

    override fun onNotificationReceived(
        setup: Device,
        id: Long?,
        readResponse: ByteArray,
        error: Int,
        tr: Throwable?
    ) {
        if (logNotificationsToErrStream)
            l.e(Hex.toPrettyHexString(readResponse))
        // With no listener set, the notification is dropped after the optional logging.
        notificationChannelListener?.onNotificationReceived(
            setup,
            id,
            readResponse,
            error,
            tr
        )
    }

    /**
     * Fixed at construction from the injector and checked on every notification.
     */
    private val logNotificationsToErrStream: Boolean = injector.logBleNotificationsToErrStream()

    /**
     * Each wrapper reads iLock once through the synchronized getter and throws
     * NullPointerException when no lock is attached; the I/O call itself runs outside that lock.
     */
    suspend fun secureWrite(
        target: Long,
        bytes: ByteArray,
        timeoutMS: Long?
    ) =
        iLock!!.secureWrite(target, bytes, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun secureWrite(target: TargetCharacteristic, bytes: ByteArray, timeoutMS: Long?) =
        iLock!!.secureWrite(target, bytes, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun write(target: Long, bytes: ByteArray, timeoutMS: Long?) =
        iLock!!.write(target, bytes, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun write(target: TargetCharacteristic, bytes: ByteArray, timeoutMS: Long?) =
        iLock!!.write(target, bytes, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun secureRead(target: Long, timeoutMS: Long?) =
        iLock!!.secureRead(target, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun secureRead(target: TargetCharacteristic, timeoutMS: Long?) =
        iLock!!.secureRead(target, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun read(target: Long, timeoutMS: Long?) =
        iLock!!.read(target, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    suspend fun read(target: TargetCharacteristic, timeoutMS: Long?) =
        iLock!!.read(target, timeoutMS ?: DEFAULT_IO_TIMEOUT)

    /**
     * Starts at 4095 until the first report; as a StateFlow it skips a value equal to the current
     * one, so collectors see only changes.
     */
    val rssi = MutableStateFlow(4095)

    override fun onRSSIChanged(rssi: Int) {
        this.rssi.value = rssi
    }

}
