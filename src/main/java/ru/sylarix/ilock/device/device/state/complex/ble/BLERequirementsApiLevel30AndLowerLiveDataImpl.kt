/*
 * Keeps one requirements Model current from two sources, Bluetooth adapter state and location
 * services state. The init block posts a starting model. onActive subscribes to both sources with
 * observeForever, and onInactive removes them again, so the sources are followed only while this
 * LiveData has active observers. Each observer edits its own field of the current model in place
 * and reposts it only when that field changes.
 */
package ru.sylarix.ilock.device.device.state.complex.ble

import android.content.Context
import androidx.lifecycle.Observer
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData
import ru.sylarix.ilock.device.device.state.raw.LocationServicesStateLiveData

/**
 * Для апи до версии 30 включительно валидация БЛЕ и локации телефона происходит через лоад нескольких
 * хэндлеров - для включения блтуза и геолокации
 *
 */
class BLERequirementsApiLevel30AndLowerLiveDataImpl(
    private val locationServicesStateLiveData: LocationServicesStateLiveData,
    private val bluetoothStateLiveData: BluetoothStateLiveData,
    override val context: Context
) : IBLERequirementsLiveData() {

    //Модель обновляется и переотправляется только при смене состояния
    private val bluetoothObserver = Observer<BluetoothStateLiveData.State> { state ->
        value?.takeUnless { it.bluetoothState == state.bluetoothState }?.run {
            this.bluetoothState = state.bluetoothState
            postValue(this)
        }
    }

    /**
     * While value is still null, as it is before the init post is dispatched, the update is
     * dropped. Otherwise the same Model instance is mutated and posted again.
     */
    private val locationObserver = Observer<LocationServicesStateLiveData.State> { state ->
        value?.takeUnless { it.isLocationServicesEnabled == state.requirementsAreMet() }?.run {
            this.isLocationServicesEnabled = state.requirementsAreMet()
            postValue(this)
        }
    }

    init {
        postValue(defaultModel())
    }

    override fun defaultModel(): Model {
        // A missing location value counts as disabled, because null == true is false.
        return Model(bleStateOrOff, locationServicesStateLiveData.value?.requirementsAreMet() == true)
    }

    override fun onActive() {
        locationServicesStateLiveData.observeForever(locationObserver)
        bluetoothStateLiveData.observeForever(bluetoothObserver)
        super.onActive()
    }

    override fun onInactive() {
        locationServicesStateLiveData.removeObserver(locationObserver)
        bluetoothStateLiveData.removeObserver(bluetoothObserver)
        super.onInactive()
    }
}
