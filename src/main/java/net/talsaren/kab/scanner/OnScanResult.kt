package net.talsaren.kab.scanner

import net.talsaren.kab.model.ScanResult

/**
 * Result of scanning for device
 */
internal interface OnScanResult {
    /**
     * Failures during a scan arrive here as a result, not as exceptions.
     */
    fun onScanResult(scanResult: ScanResult)
}
