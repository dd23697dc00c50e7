/*
 * Scanner activity, which BleScanner publishes through a StateFlow.
 */
package net.talsaren.kab.model

sealed class ScannerState {
    object Idle : ScannerState()
    object Scanning : ScannerState()

    fun isScanning(): Boolean = this == Scanning
}
