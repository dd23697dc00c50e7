package ru.sylarix.ilock.users

import java.util.concurrent.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

suspend fun OpenDoorProcess.collectDeviceScans(
    deviceName: String,
    manual: Boolean
) {
    val scansChannel = masterDeviceManager.scannerResultsChannel
    try {
        // The threshold is re-read per batch. Manual mode always uses -90, as does an unset
        // preference.
        scansChannel.receiveAsFlow().map { deviceEmmitFilter.map(it) }.collect { tableResult ->
            val minRssi = if (manual) -90 else autoConnectSignalStrengthLiveDataPreference.value ?: -90

            // Only the first matching device is reported
            tableResult.foundBleDevices.firstOrNull { result ->
                deviceName == result.name && result.rssi >= minRssi
            }?.let { deviceFound(it.address) }
        }
    } catch (e: CancellationException) {
        e.printStackTrace()
    } finally {
        // NonCancellable lets the channel be cancelled even after this coroutine was cancelled, so
        // it is released on every exit.
        withContext(NonCancellable) {
            scansChannel.cancel()
        }
    }
}
