/*
 * Bridges screen code and the BLE device manager by turning start and stop calls into scan
 * requests built from the shared filters, settings factory and minimum RSSI. Its scanner state
 * mirrors the manager's state flow, copied onto the main thread by a coroutine started in the
 * constructor. A forever-observed connection stream keeps the manager's ignored address in step
 * with the current connection. Changes to activityResumed restart a running scan, so the active or
 * passive settings follow the screen's visibility.
 */
package ru.sylarix.ilock.users.util

import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import net.talsaren.kab.model.ScannerState
import net.talsaren.kab.scanner.BleScanFilter
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.blemanager.scan.BleScanRequest
import ru.sylarix.ilock.device.blemanager.scan.BleScannerSettingsFactory
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.log.ILogger

class ScannerViewModel(
    private val scannerRequirements: IBLERequirementsLiveData,
    private val masterDeviceManager: MasterBleDeviceManager,
    private val scanSettingFactory: BleScannerSettingsFactory,
    private val filters: List<BleScanFilter>,
    private val minRssiToEmmit: Int = -128,
    lg: ILogger,
    connectionLiveData: ILockConnectionLiveData
) {

    /**
     * Started in init before the state-collecting coroutine is launched on it.
     */
    private val cLauncher = CoroutineLauncher()

    private val logger = lg.newInstance().apply {
        setTag(SOC_LG)
    }

    /**
     * Starts as false and must never be set to null, because startScan and forceScan unwrap its
     * value with a non-null assertion.
     */
    val activityResumed = MutableLiveData(false)
    private val scannerMode = MutableLiveData(MODE_UNDEFINED)
    /**
     * Starts as Idle, so it is non-null from the start and the collector's update condition can
     * hold.
     */
    private val scannerState = MutableLiveData<ScannerState>(ScannerState.Idle)

    init {

        cLauncher.start()

        cLauncher.launch {
            masterDeviceManager.scannerState.collect {
                // Writes only when the value actually changes, which avoids needless observer
                // notifications; the write is moved to the main thread because LiveData values may
                // only be set there.
                if (scannerState.value != null && scannerState.value != it) {
                    withContext(Dispatchers.Main) {
                        scannerState.value = it
                    }
                }
            }
        }

        // Registered with no lifecycle owner, so it stays active for the whole life of this
        // object.
        connectionLiveData.observeForever {
            if (it != null)
                // A connection whose connectionEndpoint() is false has its device address ignored
                // by the manager; if that device or address is null, the ignore list is cleared
                // instead and the lambda returns early.
                if (!it.connectionEndpoint()) {
                    masterDeviceManager.ignoreAddress(
                        it.device?.address ?: run {
                            masterDeviceManager.clearIgnoredAddress()
                            return@observeForever
                        }
                    )
                } else {
                    masterDeviceManager.clearIgnoredAddress()
                }
            else {
                masterDeviceManager.clearIgnoredAddress()
            }
        }

        /* In case of activity resume or activity pause - restart scanner to let screen scan request applied.
        * It is important to keep a check if scanner active - there could be no.
        * */
        activityResumed.observeForever {
            // Stop then force-start, so a new Start request is built from the current
            // activityResumed value; an idle scanner is left idle.
            if (scannerState.value != null && scannerState.value!!.isScanning()) {
                stopScan(this@ScannerViewModel)
                forceScan(this@ScannerViewModel)
            }
        }

    }


    /**
     * Start scanner if requirements met and scanner in IDLE state. Calls for actual scanner start via [BleScanRequest.Start] if any.
     * @return true if scanner is able to run, false if Scanner actually running or requirements unmet
     */
    fun startScan(instance: Any): Boolean {
        logger.e("startScan requested by ${instance::class.java.simpleName} ${instance}")
        // All four checks must pass; a null state or null requirements counts as "cannot start"
        // and returns false.
        if (
            scannerState.value != null &&
            scannerState.value!!.isScanning().not() &&
            scannerRequirements.value != null &&
            scannerRequirements.value!!.scannerRequirementsAreMet()
        ) {
            // For example, a resumed activity gives MODE_ACTIVE (2) and activity-resumed settings,
            // while a paused one gives MODE_PASSIVE (1).
            val currentMode = if (activityResumed.value!!) MODE_ACTIVE else MODE_PASSIVE
            masterDeviceManager.startScanRequest(
                BleScanRequest.Start(
                    filters,
                    scanSettingFactory.buildSetting(activityResumed.value!!),
                    minRssiToEmmit,
                    currentMode
                )
            )
            // postValue is used so this call works from any thread; the value is applied later on
            // the main thread.
            scannerMode.postValue(currentMode)
            logger.d("Scanner requested : $currentMode BY ${instance::class.java.simpleName} $instance")
            return true
        }
        return false
    }

    /**
     * Perform a scanner start regardless of the current scanner state, but only if scanner requirements are met.
     */
    fun forceScan(instance: Any) {
        logger.d("forceScan requested by ${instance::class.java.simpleName} ${instance}")
        // Unlike startScan, there is no isScanning check, so this sends a new Start even while a
        // scan is running.
        if (scannerRequirements.value != null && scannerRequirements.value!!.scannerRequirementsAreMet()) {
            val currentMode = if (activityResumed.value!!) MODE_ACTIVE else MODE_PASSIVE
            masterDeviceManager.startScanRequest(
                BleScanRequest.Start(
                    filters,
                    scanSettingFactory.buildSetting(activityResumed.value!!),
                    minRssiToEmmit,
                    currentMode
                )
            )
            scannerMode.postValue(currentMode)
            logger.d("Scanner requested: $currentMode BY ${instance::class.java.simpleName} $instance")
        }
    }

    /**
     * Stop active or pending scan request.
     */
    fun stopScan(instance: Any) {
        logger.d("stopScan requested by ${instance::class.java.simpleName} $instance")
        // The stop goes through the same request path as starts, unlike forceScanStop, which calls
        // the manager directly.
        masterDeviceManager.startScanRequest(
            BleScanRequest.Stop
        )
    }

    /**
     * Force stop scanner even if any scan request present.
     */
    fun forceScanStop(instance: Any) {
        logger.d("forceScanStop requested by ${instance::class.java.simpleName} $instance")
        masterDeviceManager.forceStopScan()
    }

    companion object {
        private const val SOC_LG = "Soc"
        private const val MODE_UNDEFINED = 0
        private const val MODE_PASSIVE = 1
        private const val MODE_ACTIVE = 2
    }
}
