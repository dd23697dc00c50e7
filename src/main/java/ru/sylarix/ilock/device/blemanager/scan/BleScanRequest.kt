package ru.sylarix.ilock.device.blemanager.scan

import net.talsaren.kab.scanner.BleScanFilter

/**
 * Начать сканирование / остановить сканирование
 *
 * @property Stop тут просто заглушка для события остановки сканирования
 * @property Start начать сканировать
 */
sealed class BleScanRequest {

    /**
     * Carries no data, so one shared instance serves every stop request.
     */
    object Stop: BleScanRequest()

    data class Start(
        val scanFilters: List<BleScanFilter>,
        val scanSettings: BleScanSettings?,
        val minRssiToEmmit: Int,
        val scanMode: Int
    ) : BleScanRequest()

    /**
     * Has the same fields as Start but is a separate type, so a receiver can tell a forced request
     * from a plain start.
     */
    data class Force(
        val scanFilters: List<BleScanFilter>,
        val scanSettings: BleScanSettings?,
        val minRssiToEmmit: Int,
        val scanMode: Int
    ) : BleScanRequest()
}
