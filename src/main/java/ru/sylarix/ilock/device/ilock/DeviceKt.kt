@file:JvmName("DeviceKt")

package ru.sylarix.ilock.device.ilock

/** Bluetooth Device.  */
const val BLE_DEVICE = 1
