/*
 * Both flows are filled at construction. startWatching registers one receiver for adapter and
 * location-provider broadcasts and re-reads both values. Adapter values are
 * BluetoothAdapter.STATE_* integers, not booleans.
 */
package net.talsaren.kab.utility

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import net.talsaren.kab.model.BleRequirementsState

/**
 * Watches what BLE scanning needs: the Bluetooth adapter state (BluetoothAdapter.STATE_*) and the
 * location providers. Both flows start with the current values; [startWatching] keeps them up to
 * date from the system broadcasts.
 */
class BleRequirements(context: Context) {
    /**
     * Falls back to the given context when there is no application context.
     */
    private val context = context.applicationContext ?: context

    private val _bluetoothEnabled = MutableStateFlow(adapterState())
    val bluetoothEnabled: StateFlow<Int> = _bluetoothEnabled

    private val _locationServicesEnabled = MutableStateFlow(locationState())
    val locationServicesEnabled: StateFlow<BleRequirementsState.LocationState> = _locationServicesEnabled

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED)
                // If the broadcast carries no state extra, the adapter is asked directly.
                _bluetoothEnabled.value = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, adapterState())
            else
                _locationServicesEnabled.value = locationState()
        }
    }

    fun startWatching() {
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED).apply {
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
        }
        // Both values are re-read after registering, so changes made between construction and
        // registration aren't missed.
        ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
        _bluetoothEnabled.value = adapterState()
        _locationServicesEnabled.value = locationState()
    }

    /**
     * With no Bluetooth manager or adapter, the state reads as STATE_OFF.
     */
    private fun adapterState(): Int =
        (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.state
            ?: BluetoothAdapter.STATE_OFF

    private fun locationState(): BleRequirementsState.LocationState {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
        // A provider query that throws counts as off.
        fun on(provider: String) = try { lm?.isProviderEnabled(provider) == true } catch (e: Exception) { false }
        return BleRequirementsState.LocationState(on(LocationManager.GPS_PROVIDER), on(LocationManager.NETWORK_PROVIDER))
    }
}
