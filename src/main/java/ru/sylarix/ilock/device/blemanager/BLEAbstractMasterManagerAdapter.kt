/*
 * Gathers the connection-state, notification and RSSI listener callbacks into one abstract base
 * and adds MTU and device hooks, so one manager object implements them all.
 */
package ru.sylarix.ilock.device.blemanager

import ru.sylarix.ilock.device.ifaces.IConnectionStateListener
import ru.sylarix.ilock.device.ifaces.INotificationChannelListener
import ru.sylarix.ilock.device.ifaces.IRSSIListener
import ru.sylarix.ilock.device.ilock.Device
import ru.sylarix.ilock.device.ilock.ILock

abstract class BLEAbstractMasterManagerAdapter : IConnectionStateListener, INotificationChannelListener,
    IRSSIListener {

    abstract override fun onStateChanged(state: Int, setup: Device)

    abstract override fun onNotificationReceived(
        setup: Device,
        id: Long?,
        readResponse: ByteArray,
        error: Int,
        tr: Throwable?
    )

    abstract override fun onRSSIChanged(rssi: Int)

    /**
     * Subclasses decide where a new MTU value is passed on.
     */
    abstract fun updateMTU(newMTU: Int)

    abstract fun setDevice(device: ILock)
}
