package ru.sylarix.ilock.device.ifaces

import ru.sylarix.ilock.device.ilock.Device

interface INotificationChannelListener {
    /**
     * id and tr may be null; the device and the received bytes are always passed.
     */
    fun onNotificationReceived(
        setup: Device,
        id: Long?,
        readResponse: ByteArray,
        error: Int,
        tr: Throwable?
    )
}
