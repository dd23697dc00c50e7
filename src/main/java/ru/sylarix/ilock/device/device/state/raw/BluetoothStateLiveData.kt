/*
 * Mirrors Bluetooth adapter state into LiveData, starting from the default adapter's current
 * state, or STATE_OFF when there is no adapter. When it becomes active, the LiveData starts its
 * launcher and collects the flow from scannerRequirements. Only states that differ from the
 * current value are published, and they are set on the main thread. When it becomes inactive,
 * collection stops only if stopListeningOnInactive is set.
 */
package ru.sylarix.ilock.device.device.state.raw

import android.bluetooth.BluetoothAdapter
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import net.talsaren.kab.utility.BleRequirements
import ru.sylarix.ilock.util.CoroutineLauncher

/**
 * The LiveData which provides information on bluetooth state.
 *
 * @param[scannerRequirements] - the source of bluetooth state updates
 * @param[stopListeningOnInactive] - if set to true, then the LiveData stops collecting bluetooth state updates when it becomes inactive.
 */
class BluetoothStateLiveData(
    internal val scannerRequirements: BleRequirements,
    private val stopListeningOnInactive: Boolean = true
) :
    LiveData<BluetoothStateLiveData.State>(State(getBleStateOrOff())) {
    /**
     * Both lifecycle callbacks synchronize on this object, so starting and launching cannot
     * interleave with stopping.
     */
    private val lock = "lock"
    private val cLauncher = CoroutineLauncher()

    override fun onActive() {
        synchronized(lock) {
            cLauncher.start()
            cLauncher.launch {
                scannerRequirements.bluetoothEnabled.collect { bleState ->
                    val vl = value
                    vl?.let{
                        // Equal states are dropped, so observers are notified only of changes.
                        if (bleState != vl.bluetoothState){
                            // LiveData's value setter must be called on the main thread.
                            withContext(Dispatchers.Main){
                                value = vl.copy(bleState)
                            }
                        }
                    }
                }
            }
        }
        super.onActive()
    }

    override fun onInactive() {
        synchronized(lock) {
            // When this is false, collection keeps running after the last observer leaves.
            if (stopListeningOnInactive)
            cLauncher.stop()
        }
    }

    data class State(val bluetoothState: Int = BluetoothAdapter.STATE_OFF)

    companion object {
        private fun getBleStateOrOff(): Int {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // Without a Bluetooth adapter, getDefaultAdapter returns null, so the state falls back
            // to STATE_OFF.
            return adapter?.state ?: BluetoothAdapter.STATE_OFF
        }
    }
}
