/*
 * Holds a name, an optional uid and an active flag.
 */
package ru.sylarix.ilock.device.ilock

data class DeviceFilter(val name: String, val uid: String?, val isActive: Boolean)
