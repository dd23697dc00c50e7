package net.talsaren.kab.scanner

import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanFilter
import java.util.UUID

/**
 * Represents a specific filters to Ble devices to be used in [BluetoothDevice] scanning
 * to speed up device lookup if you know what you looking for. It is up to you see if device will be
 * found or not once filter is set.
 */
sealed class BleScanFilter {
    /**
     * Checks if specified [BluetoothDevice] matches this filter
     */
    abstract fun filter(device: BluetoothDevice): Boolean

    /**
     * Convertes this filter to scan filter to be supplied to [BluetoothLeScanner]
     */
    abstract fun asScanFilter(): ScanFilter

    /**
     * Filters [BluetoothDevice] by name
     */
    data class NameFilter(val name: String, val ignoreCase: Boolean = false): BleScanFilter() {
        /**
         * Kotlin's nullable equals returns false when the device reports no name, so unnamed
         * devices never match.
         */
        override fun filter(device: BluetoothDevice): Boolean =
            name.equals(device.name, ignoreCase)

        override fun asScanFilter(): ScanFilter =
            ScanFilter.Builder()
                .setDeviceName(
                    name
                        )
                .build()
    }

    /**
     * Filters [BluetoothDevice] by mac address of device
     */
    data class AddressFilter(val address: String): BleScanFilter() {
        /**
         * Exact, case-sensitive string comparison, so the address must be given in the same letter
         * case the device reports.
         */
        override fun filter(device: BluetoothDevice): Boolean =
            address == device.address

        override fun asScanFilter(): ScanFilter =
            ScanFilter.Builder()
                .setDeviceAddress(
                    address
                        )
                .build()
    }

    /**
     * Filters [BluetoothDevice] by UUIDs it has
     */
    data class UUIDFilter(val uuidList: List<UUID>): BleScanFilter() {
        /**
         * Counts every pair of a filter UUID and a device UUID that are equal. The filter matches
         * when that count equals the list size, so an empty list always matches. A device whose
         * UUIDs are not cached (null) has none, so it matches only an empty list.
         */
        override fun filter(device: BluetoothDevice): Boolean {
            var deviceUIIDs = 0
            uuidList.forEach {
                uuid ->
                device.uuids?.forEach {
                    deviceUUID ->
                    if (deviceUUID.uuid == uuid) {
                        deviceUIIDs++
                    }
                }
            }
            return deviceUIIDs == uuidList.size
        }

        override fun asScanFilter(): Nothing {
            throw NotImplementedError("Not implemented")
        }
    }
}
