package ru.sylarix.ilock.device.ifaces

import ru.sylarix.ilock.device.ilock.Device

/**
 * Both callbacks pass a state code; the device may be null.
 */
interface IConnectionStateListener {
    fun onStateChanged(state: Int, setup: Device?)
    fun onConnectionError(state: Int, device: Device?, status: Int)
}
