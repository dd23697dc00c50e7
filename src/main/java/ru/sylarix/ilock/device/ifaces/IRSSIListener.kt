/*
 * Callback that receives a single signal strength reading as an Int.
 */
package ru.sylarix.ilock.device.ifaces

interface IRSSIListener {
    fun onRSSIChanged(rssi: Int)
}
