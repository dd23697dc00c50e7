package ru.sylarix.ilock.users.mvp.database.keys.auto

import java.util.concurrent.CancellationException

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow

suspend fun AddKeyAutoPresenter.subscribeScanResults() {
    val scannerResultsSubscription = masterDeviceManager.scannerResultsChannel
    try {
        // The filter is read once, so every result in this subscription goes through the same
        // filter instance.
        val filter = minRssiFilter
        scannerResultsSubscription
            .receiveAsFlow()
            .map { filter.map(it) }
            .collect {
                if (isActive) {
                    // Only the first filtered device is reported; empty scan results are skipped.
                    if (it.foundBleDevices.isNotEmpty()) {
                        val address = it.foundBleDevices[0].address
                        l.i("foundDevice = ${it.foundBleDevices[0]} rssi = ${it.foundBleDevices[0].rssi}")
                        view.lockFound(address, it.foundBleDevices[0].rssi)
                    }
                }
            }
    }  catch (e: CancellationException) {}
    finally {
        // NonCancellable lets this run after cancellation, so the channel is always cancelled.
        withContext(NonCancellable) {
            scannerResultsSubscription.cancel()
        }
    }
}
