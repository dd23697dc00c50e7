/*
 * Derives a desired scan state from four live inputs and starts or stops scanning on the view
 * model as that state changes. Each source update recomputes isActive into desiredStateLiveData. A
 * permanent observer turns Active into startScan and anything else into stopScan.
 */
package ru.sylarix.ilock.users.util

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference

class Scanner(
    private val scannerViewModel: ScannerViewModel,
    private val workInBackgroundLiveDataPreference: WorkInBackgroundLiveDataPreference,
    private val connectionLiveData: ILockConnectionLiveData,
    private val scannerRequirements: IBLERequirementsLiveData
) {

    val desiredStateLiveData: MediatorLiveData<DesiredState>

    init {
        val tmpState = MediatorLiveData<DesiredState>()
        tmpState.value = DesiredState.IDLE

        tmpState.addSource(scannerViewModel.activityResumed) {
            tmpState.value = isActive()
        }

        tmpState.addSource(workInBackgroundLiveDataPreference) {
            tmpState.value = isActive()
        }

        tmpState.addSource(connectionLiveData) {
            tmpState.value = isActive()
        }

        tmpState.addSource(scannerRequirements) {
            tmpState.value = isActive()
        }

        desiredStateLiveData = tmpState
        // observeForever makes the mediator listen to its sources. The IDLE value set above is
        // delivered at once, so stopScan runs during construction. LiveData does not skip equal
        // values, so repeated updates can call startScan or stopScan again.
        desiredStateLiveData.observeForever(object : Observer<DesiredState>{
            override fun onChanged(t: DesiredState) {
                if(t is DesiredState.Active) {
                    scannerViewModel.startScan(this@Scanner)
                } else {
                    scannerViewModel.stopScan(this@Scanner)
                }
            }
        })
    }

    // Unknown (null) values count as false.
    internal fun isActive(): DesiredState {
        // Because && binds tighter than ||, scanning needs the activity resumed or background work
        // allowed, plus a connection endpoint and met requirements. For example, resumed with no
        // endpoint still gives IDLE.
        if(scannerViewModel.activityResumed.value != true && workInBackgroundLiveDataPreference.value != true
            || connectionLiveData.value?.connectionEndpoint() != true
            || scannerRequirements.value?.scannerRequirementsAreMet() != true) {
            return DesiredState.IDLE
        } else {
            return DesiredState.Active
        }
    }

    sealed class DesiredState {
        object Active : DesiredState()
        object IDLE : DesiredState()
    }

}
