/*
 * Lets a stored filter model turn itself into a DeviceFilter.
 */
package ru.sylarix.ilock.util

import ru.sylarix.ilock.device.ilock.DeviceFilter

interface IBLEFilterModel {
    fun toDeviceFilter() : DeviceFilter
}
