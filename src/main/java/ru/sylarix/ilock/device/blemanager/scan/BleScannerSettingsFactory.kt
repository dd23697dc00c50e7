/*
 * Turns a mode flag or mode code into a BleScanSettings that pairs the mode code with a system
 * ScanSettings, or returns null when none can be built. The boolean overload maps true to
 * SCANNER_LOW_LATENCY and false to SCANNER_LOW_POWER_CONSUMPTION, then passes the code to the Int
 * overload. That overload branches on the mode and then on the running SDK level. SDK 21–22 get
 * only a scan mode and a report delay, SDK 23 and up also get callback type, match mode and match
 * count, SDK below 21 gets null, and so does any unknown code.
 */
package ru.sylarix.ilock.device.blemanager.scan

import android.bluetooth.le.ScanSettings
import android.os.Build

/**
 *
 * Фабрика по созданию настроек для сканирования
 *
 * Фабрика эта занимается выстраиванием зависимости при разных версиях андроида:
 * при 21-22 задаются только режим сканирования и задержка отчета, с 23 добавляется
 * пара свойств в виде типа колбэка, режима и числа совпадений
 */
class BleScannerSettingsFactory {

    //ui режим - быстрое сканирование, иначе - экономное
    fun buildSetting(uiMode: Boolean): BleScanSettings? {
        // Both branches go through the Int overload, so a null from there comes back here
        // unchanged.
        return when (uiMode) {
            true -> buildSetting(BleScanSettings.SCANNER_LOW_LATENCY)
            false -> buildSetting(BleScanSettings.SCANNER_LOW_POWER_CONSUMPTION)
        }
    }

    //null для неизвестного режима и для версий андроида ниже 21
    fun buildSetting(mode: Int): BleScanSettings? {
        return when (mode) {
            BleScanSettings.SCANNER_LOW_POWER_CONSUMPTION -> {
                // This is true for SDK below 21 or above 22, so only SDK 21 and 22 reach the else
                // branch. For SDK 22, 21 > 22 and 22 < 22 are both false, so the plain builder is
                // used. SDK 20 passes this check but fails the inner one and yields null.
                if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 < Build.VERSION.SDK_INT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val settingsBuilder = ScanSettings.Builder()
                        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                        // A report delay of zero asks the system to deliver each result at once
                        // rather than in batches.
                        settingsBuilder.setReportDelay(0)
                        val setting = settingsBuilder.build()
                        BleScanSettings(
                            BleScanSettings.SCANNER_LOW_POWER_CONSUMPTION,
                            setting
                        )
                    } else null
                } else {
                    val settingsBuilder = ScanSettings.Builder()
                    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
                    settingsBuilder.setReportDelay(0)
                    val setting = settingsBuilder.build()
                    BleScanSettings(
                        BleScanSettings.SCANNER_LOW_POWER_CONSUMPTION,
                        setting
                    )
                }
            }
            BleScanSettings.SCANNER_LOW_LATENCY -> {
                if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 < Build.VERSION.SDK_INT) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        val settingsBuilder = ScanSettings.Builder()
                        // On SDK 23 and up the low-latency code is built with SCAN_MODE_BALANCED,
                        // while on 21–22 it uses SCAN_MODE_LOW_LATENCY. In both cases the returned
                        // mode code is SCANNER_LOW_LATENCY.
                        settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                            .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                            .setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
                            .setNumOfMatches(ScanSettings.MATCH_NUM_ONE_ADVERTISEMENT)
                        settingsBuilder.setReportDelay(0)
                        val setting = settingsBuilder.build()
                        BleScanSettings(BleScanSettings.SCANNER_LOW_LATENCY, setting)
                    } else null
                } else {
                    val settingsBuilder = ScanSettings.Builder()
                    settingsBuilder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                    settingsBuilder.setReportDelay(0)
                    val setting = settingsBuilder.build()
                    BleScanSettings(BleScanSettings.SCANNER_LOW_LATENCY, setting)
                }
            }
            else -> null
        }
    }
}
