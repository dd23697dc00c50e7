package net.talsaren.kab.scanner

import net.talsaren.kab.model.FoundBleDevice

/**
 * Raw result catcher that throws non-prefiltered and non preprocessed by [BleServiceScanner]  [FoundBleDevice]
 * in case device was found during scan operation. And result of type itself is not limited to
 * device found or not.
 */
internal interface OnRawScanResult {
    /**
     * Gets every found device unfiltered, so any filtering is left to the implementer.
     */
    fun onRawScanResult(bleDevice: FoundBleDevice)
}
