/*
 * Chooses which requirements LiveData to build from the running SDK level, so callers get an
 * IBLERequirementsLiveData on every version.
 */
package ru.sylarix.ilock.device.device.state.complex.ble

import android.content.Context
import android.os.Build
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData

/**
 * Фабрика, выбирающая реализацию IBLERequirementsLiveData по версии андроида
 *
 */
class BLERequirementsLiveDataFactory {
    /**
     * Создание инстанса лоада на основе версии андроида
     */
    fun createLiveData(
        locationServicesStateLiveData: LocationServicesStateLiveData,
        bluetoothStateLiveData: BluetoothStateLiveData,
        context: Context
    ): IBLERequirementsLiveData{
        // Build.VERSION_CODES.S is API 31. SDK 31 and up get the Bluetooth-only implementation,
        // and the location source passed in goes unused. SDK 30, for example, falls to the
        // two-source implementation.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            BLERequirementsApiLevel31AndHigherLiveDataImpl(
                bluetoothStateLiveData,
                context
            )
        } else {
            BLERequirementsApiLevel30AndLowerLiveDataImpl(
                locationServicesStateLiveData,
                bluetoothStateLiveData,
                context
            )
        }
    }
}
