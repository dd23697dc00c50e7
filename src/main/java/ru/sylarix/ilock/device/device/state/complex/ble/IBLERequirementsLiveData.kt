package ru.sylarix.ilock.device.device.state.complex.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import androidx.lifecycle.LiveData

/**
 * Базовый лоад требований для сканирования БЛЕ
 *
 */
abstract class IBLERequirementsLiveData: LiveData<IBLERequirementsLiveData.Model>(){
    protected abstract val context: Context

    /**
     * Lazy because context is an override that the subclass constructor sets. Reading it during
     * base-class initialisation would find it unset.
     */
    private val bluetoothManager by lazy {
        context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    }

    abstract fun defaultModel(): Model


    /**
     * Дефолтный класс, который хранит данные о требованиях для базового сканирования
     *
     * @property bluetoothState состояние блютуза (BluetoothAdapter.STATE_*)
     * @property isLocationServicesEnabled включены ли службы геолокации
     */
    data class Model(
        var bluetoothState: Int = BluetoothAdapter.STATE_OFF,
        var isLocationServicesEnabled: Boolean = true
    ){
        /**
         * Bluetooth must be on and location services enabled, as scans on API 30 and lower find
         * nothing without them. From API 31 on isLocationServicesEnabled is always true.
         */
        fun scannerRequirementsAreMet(): Boolean {
            return bluetoothState == BluetoothAdapter.STATE_ON && isLocationServicesEnabled
        }

        fun isBluetoothOn(): Boolean {
            return (BluetoothAdapter.STATE_ON == bluetoothState)
        }
    }

    //Состояние адаптера или STATE_OFF, если адаптера нет
    val bleStateOrOff:Int
        get() = bluetoothManager.adapter?.state ?: BluetoothAdapter.STATE_OFF
}
