/*
 * startScan splits the filters into system and software ones. It then launches a coroutine that
 * starts the system scan after the restart delay and, every period, drops stale devices and sends
 * a snapshot. Scan callbacks go through accept, which applies the name prefix and software
 * filters, then store the device in seen under its address. stopScan cancels the coroutine, stops
 * the system scan and records the stop time, which the next start's delay is based on. Starting
 * and stopping lock this instance, and so does the system start inside the coroutine.
 */
package net.talsaren.kab.scanner

import android.annotation.SuppressLint
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.talsaren.kab.model.FoundBleDevice
import net.talsaren.kab.model.ScanResult
import net.talsaren.kab.model.ScannerState
import net.talsaren.kab.utility.ILogger
import android.bluetooth.le.ScanResult as AndroidScanResult

/**
 * Scanner on the system's BluetoothLeScanner. Every [reportPeriodMs] it sends the devices seen in
 * the last [deviceLifetimeMs] as one [ScanResult]. A device named like a key of [prefixMap] is only
 * taken when one of its manufacturer-specific data fields starts with that key's bytes. Filters
 * the system can't take (a UUID filter) are checked here. A scan started within [restartDelayMs]
 * of a stop starts once that time has passed, as the system refuses scans restarted too often.
 */
class BleScanner(
    private val deviceLifetimeMs: Int,
    private val reportPeriodMs: Long,
    private val prefixMap: Map<String, ByteArray>,
    private val l: ILogger,
    private val restartDelayMs: Long
) : IBleScanner, OnRawScanResult, OnScanResult {

    /**
     * With a SupervisorJob, a failed scan coroutine doesn't cancel the scope, so later scans can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val state = MutableStateFlow<ScannerState>(ScannerState.Idle)
    private val results = BroadcastChannel<ScanResult>(Channel.BUFFERED)
    /**
     * Keyed by address: a newer sighting replaces the older one, so rssi and timestamp are always
     * the latest.
     */
    private val seen = ConcurrentHashMap<String, FoundBleDevice>()
    private val ignored: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Written in startScan and read on scan callback threads.
     */
    @Volatile private var softwareFilters: List<BleScanFilter> = emptyList()
    @Volatile private var minRssi = Int.MIN_VALUE
    private var scanJob: Job? = null
    /**
     * Holds the elapsedRealtime of the last system stop. It is 0 before any stop, which makes the
     * first delay negative, so the first scan starts at once.
     */
    private var stopped = 0L
    private var running: Pair<android.bluetooth.le.BluetoothLeScanner, ScanCallback>? = null

    @Synchronized
    @SuppressLint("MissingPermission")
    override fun startScan(context: Context, filters: List<BleScanFilter>, settings: ScanSettings?, minRssiToEmit: Int) {
        // While scanning, a second start is ignored. New filters or settings take effect only
        // after stopScan.
        if (state.value.isScanning()) return
        val scanner = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.bluetoothLeScanner
            ?: return l.e("No BLE scanner: Bluetooth is off or missing")
        val systemFilters = mutableListOf<ScanFilter>()
        // A filter that asScanFilter can convert goes to the system list and leaves this one.
        // Filters that throw stay here and are checked in accept.
        softwareFilters = filters.filter { filter ->
            try { systemFilters.add(filter.asScanFilter()); false } catch (e: Throwable) { true }
        }
        minRssi = minRssiToEmit
        seen.clear()
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: AndroidScanResult) = accept(result)
            override fun onBatchScanResults(results: MutableList<AndroidScanResult>) = results.forEach(::accept)
            override fun onScanFailed(errorCode: Int) {
                l.e("Scan failed: $errorCode")
                stopScan()
            }
        }
        // Set before the delay, so starts during the wait return early.
        state.value = ScannerState.Scanning
        scanJob = scope.launch {
            // If the last stop was at 10000 ms, restartDelayMs is 2000 and now is 11500, the wait
            // is 500 ms. A non-positive delay returns at once.
            delay(stopped + restartDelayMs - SystemClock.elapsedRealtime())
            // Starting and recording running happen under one lock, so stopScan finds either
            // nothing started or the scanner to stop.
            synchronized(this@BleScanner) {
                try {
                    // An empty system filter list passes null, so the system reports every device
                    // and the software filters decide.
                    scanner.startScan(systemFilters.ifEmpty { null }, settings ?: ScanSettings.Builder().build(), callback)
                    running = scanner to callback
                } catch (e: Throwable) {
                    l.e("Starting the scan failed", e)
                    state.value = ScannerState.Idle
                    return@launch
                }
            }
            while (true) {
                delay(reportPeriodMs)
                val now = System.currentTimeMillis()
                // With a lifetime of 5000 ms, a device last seen at 10000 is dropped at a report
                // made at 15001.
                seen.values.removeAll { now - it.timestamp > deviceLifetimeMs }
                // minRssi and the ignored addresses apply only here, so weak or ignored devices
                // stay in seen. Empty lists are sent too.
                onScanResult(ScanResult(seen.values.filter { it.rssi >= minRssi && it.address !in ignored }, now))
            }
        }
    }

    @Synchronized
    @SuppressLint("MissingPermission")
    override fun stopScan() {
        scanJob?.cancel()
        scanJob = null
        running?.let { (scanner, callback) ->
            try { scanner.stopScan(callback) } catch (e: Throwable) { l.e("Stopping the scan failed", e) }
            // Only a system scan that actually ran moves the stop time. A stop during the initial
            // wait doesn't push the next start back.
            stopped = SystemClock.elapsedRealtime()
        }
        running = null
        state.value = ScannerState.Idle
    }

    @SuppressLint("MissingPermission")
    private fun accept(result: AndroidScanResult) {
        // A SecurityException while reading the device name gives a null name.
        val name = result.scanRecord?.deviceName ?: try { result.device.name } catch (e: SecurityException) { null }
        val prefix = prefixMap[name]
        // A device whose name is a prefixMap key is dropped unless its manufacturer data starts
        // with that key's bytes.
        if (prefix != null && !hasManufacturerData(result.scanRecord?.bytes, prefix)) return
        if (softwareFilters.isNotEmpty() && softwareFilters.none { it.filter(result.device) }) return
        onRawScanResult(FoundBleDevice(name, result.device.address, result.rssi, System.currentTimeMillis()))
    }

    /** Walks the advertising data (length, type, data) for manufacturer data (0xFF) starting with [prefix]. */
    private fun hasManufacturerData(record: ByteArray?, prefix: ByteArray): Boolean {
        record ?: return false
        var i = 0
        // A zero length byte, or a length of 128 or more (negative as a signed byte), ends the
        // walk.
        while (i + 1 < record.size && record[i] > 0) {
            val length = record[i].toInt() and 0xFF
            // For the record 05 FF 12 34 56 78 and the prefix 12 34: the length is 5, the type is
            // FF, 4 ≥ 2 and the data starts 12 34, so the result is true.
            if (record[i + 1] == 0xFF.toByte() && length - 1 >= prefix.size &&
                prefix.indices.all { i + 2 + it < record.size && record[i + 2 + it] == prefix[it] }) return true
            i += length + 1
        }
        return false
    }

    override fun onRawScanResult(bleDevice: FoundBleDevice) {
        seen[bleDevice.address] = bleDevice
    }

    override fun onScanResult(scanResult: ScanResult) {
        // trySend never suspends the report loop. A report that can't be delivered is dropped.
        results.trySend(scanResult)
    }

    override fun isScanning(): StateFlow<ScannerState> = state

    override fun getScanResultsChannel(): BroadcastChannel<ScanResult> = results

    override fun addIgnoredAddress(address: String) {
        ignored.add(address)
    }

    override fun resetIgnoredAddresses() {
        ignored.clear()
    }
}
