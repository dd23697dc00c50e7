package net.talsaren.kab.model

/**
 * The devices the scanner currently sees, as of [timestamp].
 */
data class ScanResult(val foundBleDevices: List<FoundBleDevice>, val timestamp: Long)
