/*
 * Drops devices whose rssi is below the signal-strength preference. Returns a new ScanResult with
 * the remaining devices sorted weakest first and the original timestamp.
 */
package ru.sylarix.ilock.users.util

import net.talsaren.kab.model.FoundBleDevice
import net.talsaren.kab.model.ScanResult
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference

class MinRssiToEmitFilter(
    private val signalStrengthSeekLiveData: SignalStrengthSeekLiveDataPreference
) {

    fun map(scanResult: ScanResult): ScanResult {
        // A null preference falls back to -90, so a device at -95 is dropped while one at -90 or
        // -80 is kept.
        val actualRssi = signalStrengthSeekLiveData.value ?: -90
        val listWithoutWeak = mutableListOf<FoundBleDevice>()
        for (e in scanResult.foundBleDevices) {
            if (e.rssi >= actualRssi) {
                listWithoutWeak.add(e)
            }
        }
        listWithoutWeak.sortBy { it.rssi }

        return ScanResult(foundBleDevices = listWithoutWeak, timestamp = scanResult.timestamp)
    }
}
