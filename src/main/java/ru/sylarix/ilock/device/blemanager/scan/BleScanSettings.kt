package ru.sylarix.ilock.device.blemanager.scan

import android.bluetooth.le.ScanSettings

/**
 * Режим сканирования и соответствующие ему настройки сканера
 *
 * @property scanMode один из SCANNER_* режимов
 * @property scanSetting настройки для системного сканера
 */
data class BleScanSettings(
    val scanMode: Int,
    val scanSetting: ScanSettings
) {
    companion object {
        /**
         * Zero is not a scan mode: BleScannerSettingsFactory.buildSetting returns null for it.
         */
        const val SCANNER_UNKNOWN = 0
        const val SCANNER_LOW_POWER_CONSUMPTION = 1
        const val SCANNER_LOW_LATENCY = 2
    }
}
