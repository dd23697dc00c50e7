package ru.sylarix.ilock.ldata

import androidx.lifecycle.MutableLiveData
import ru.sylarix.ilock.device.ilock.Device

/**
 * Live data object to obtain device connection errors
 */
class ConnectionErrorLiveData : MutableLiveData<ConnectionErrorLiveData.State>(null) {

    /**
     * Observers first receive null, since null is the initial value.
     */
    data class State (val device: Device, val errorId: Int)

}
