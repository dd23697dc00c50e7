package net.talsaren.kab.scanner

import android.bluetooth.le.ScanSettings
import android.content.Context
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.StateFlow
import net.talsaren.kab.model.ScanResult
import net.talsaren.kab.model.ScannerState

interface IBleScanner {
    /**
     * Scans for devices matching any of [filters] (none: every device); devices weaker than
     * [minRssiToEmit] or with an ignored address are left out of the results.
     */
    fun startScan(context: Context, filters: List<BleScanFilter>, settings: ScanSettings?, minRssiToEmit: Int)

    fun stopScan()

    fun isScanning(): StateFlow<ScannerState>

    /** Periodic [ScanResult]s while scanning, empty ones included. */
    fun getScanResultsChannel(): BroadcastChannel<ScanResult>

    fun addIgnoredAddress(address: String)

    fun resetIgnoredAddresses()
}
