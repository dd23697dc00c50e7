package ru.sylarix.ilock.device.device.state.complex.ble

import android.content.Context
import androidx.lifecycle.Observer
import ru.sylarix.ilock.device.device.state.raw.BluetoothStateLiveData

/**
 *
 * Для апи с 31 и выше валидация БЛЕ телефона происходит через лоад одного хэндлера - блютуза,
 * геолокация считается включенной
 *
 */
class BLERequirementsApiLevel31AndHigherLiveDataImpl(
    private val bluetoothStateLiveData: BluetoothStateLiveData,
    override val context: Context
) : IBLERequirementsLiveData() {

    //Модель обновляется и переотправляется только при смене состояния
    private val bluetoothObserver = Observer<BluetoothStateLiveData.State> { state ->
        value?.takeUnless { it.bluetoothState == state.bluetoothState }?.run {
            // Changes the held Model in place and posts that same instance again. Nothing happens
            // while value is still null.
            this.bluetoothState = state.bluetoothState
            postValue(this)
        }
    }

    init {
        // postValue applies the value asynchronously, so the observer ignores Bluetooth changes
        // until it lands.
        postValue(defaultModel())
    }

    override fun defaultModel(): Model {
        // Location is always reported as enabled, because no location source is observed on this
        // path.
        return Model(bleStateOrOff, true)
    }

    override fun onActive() {
        bluetoothStateLiveData.observeForever(bluetoothObserver)
        super.onActive()
    }

    override fun onInactive() {
        bluetoothStateLiveData.removeObserver(bluetoothObserver)
        super.onInactive()
    }
}
