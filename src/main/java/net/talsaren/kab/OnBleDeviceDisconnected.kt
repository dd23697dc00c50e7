/*
 * Listener interface; implementers receive the AbstractBleDevice instance reported as
 * disconnected.
 */
package net.talsaren.kab

interface OnBleDeviceDisconnected {

    fun onDeviceDisconnected(instance: AbstractBleDevice)

}
