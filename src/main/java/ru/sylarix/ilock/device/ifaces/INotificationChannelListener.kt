package ru.sylarix.ilock.device.ifaces

import ru.sylarix.ilock.device.ilock.Device

interface INotificationChannelListener {
    /**
     * Every object argument is nullable, so implementations must handle null.
     */
    fun onNotificationReceived(
        setup: Device?,
        id: Long?,
        readResponse: ByteArray?,
        errr: Int,
        tr: Throwable?
    )
}
