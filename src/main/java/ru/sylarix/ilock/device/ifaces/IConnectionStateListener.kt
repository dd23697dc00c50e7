package ru.sylarix.ilock.device.ifaces

import ru.sylarix.ilock.device.ilock.Device

/**
 * Both callbacks pass a state code and the device.
 */
interface IConnectionStateListener {
    fun onStateChanged(state: Int, setup: Device)
    fun onConnectionError(state: Int, device: Device, status: Int)
}
