package ru.sylarix.ilock.device.device.state.raw

import android.content.Context
import android.location.LocationManager
import android.util.Log
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import net.talsaren.kab.utility.BleRequirements
import ru.sylarix.ilock.util.CoroutineLauncher

/**
 * [LiveData] providing current location services state (GPS and network providers) as [State] value via [value].
 */
class LocationServicesStateLiveData(context: Context,
                                    val scannerRequirements: BleRequirements,
                                    private val stopListeningOnInactive: Boolean = true)
    : LiveData<LocationServicesStateLiveData.State>(isLocationServicesEnabled(context)) {

    companion object {
        /**
         * Check if location is enabled in [context]
         */
        private fun isLocationServicesEnabled(context: Context): State {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            var gpsOn = false
            var gsmOn = false
            // Each provider is queried separately, so a failure on one leaves only that flag false
            // and keeps the other result.
            try {
                // Determine GPS status
                gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (ex: Exception) {
                Log.d("LocationServices", "LocationServices#isLocationServicesEnabled exception", ex)
            }

            try {
                // Determine network status
                gsmOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (ex: Exception) {
                Log.d("LocationServices", "LocationServices#isLocationServicesEnabled exception", ex)
            }
            return State(gpsOn, gsmOn)
        }
    }

    private val lock = "lock"
    private val cLauncher = CoroutineLauncher()

    data class State(
        val gpsOn: Boolean,
        val gsmOn: Boolean
    ) {
        /**
         * Returns true if either provider is enabled
         */
        fun requirementsAreMet(): Boolean {
            // Either provider alone satisfies the requirement.
            return gpsOn || gsmOn
        }
    }

    /**
     * Launches a coroutine that collects [BleRequirements#locationServicesEnabled] while [LiveData] is active
     * and posts changed states on the main thread.
     */
    override fun onActive() {
        // Holding the lock keeps starting the launcher and launching the collector from
        // interleaving with stop in onInactive.
        synchronized(lock) {
            cLauncher.start()
            cLauncher.launch {
                scannerRequirements.locationServicesEnabled.collect {
                    val s = value
                    // Only a change in either flag is posted, so observers are not re-notified
                    // with an identical state.
                    if (s != null && (it.gpsOn != s.gpsOn || it.gsmOn != s.gsmOn)) {
                        // LiveData value must be set on the main thread, so the new state is
                        // assigned there rather than on the collecting coroutine's thread.
                        withContext(Dispatchers.Main) {
                            value = State(it.gpsOn, it.gsmOn)
                        }
                    }
                }
            }
        }
        super.onActive()
    }

    /**
     * Stops listening to location services state if [stopListeningOnInactive] is set
     */
    override fun onInactive() {
        synchronized(lock) {
            if (stopListeningOnInactive) {
                // When the flag is false, collection keeps running while no observer is active.
                cLauncher.stop()
            }
        }
        super.onInactive()
    }
}
