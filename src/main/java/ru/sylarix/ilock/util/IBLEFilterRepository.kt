/*
 * Declares storage for BLE filter models: reading them as models or as DeviceFilter objects, plus
 * single and batch insert, update and delete.
 */
package ru.sylarix.ilock.util

import java.util.ArrayList

import ru.sylarix.ilock.device.ilock.DeviceFilter

interface IBLEFilterRepository {
    fun getDeviceFilters(): ArrayList<DeviceFilter>
    fun findAllFilters(): ArrayList<IBLEFilterModel>

    fun insertBF(model: IBLEFilterModel): Long
    fun insertInTransactionBF(models: List<IBLEFilterModel>)
    fun updateBF(model: IBLEFilterModel): Long
    fun updateInTransactionBF(models: List<IBLEFilterModel>)
    fun deleteBF(model: IBLEFilterModel): Long
    fun deleteAll(): Long
}
