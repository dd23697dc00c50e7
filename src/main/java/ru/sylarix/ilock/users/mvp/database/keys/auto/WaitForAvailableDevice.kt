/*
 * Collects scan results from the channel, runs each through the presenter's emit filter, and
 * resumes the caller's continuation with the address of the first device named deviceName; the
 * channel is cancelled after a match and again on exit.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow

import net.talsaren.kab.model.ScanResult

/**
 * Ждёт в отфильтрованных по RSSI результатах сканирования устройство с именем deviceName
 * и передаёт его адрес в continuation
 */
internal suspend fun CoroutineScope.awaitAvailableDevice(subscription: ReceiveChannel<ScanResult>, continuation: CancellableContinuation<String>, presenter: AddKeyAutoPresenter, deviceName: String) {
    try {
        // The filter is fetched once, so every scan result is mapped by the same instance.
        val filter = presenter.getDeviceEmmitFilter()
        subscription
            .receiveAsFlow()
            .map { filter.map(it) }
            .collect { value ->
                value
                    .foundBleDevices
                    .find { it.name == deviceName }
                    .apply {
                        if (this != null) {
                            // Resumes only while this scope is still active.
                            if (isActive) {
                                continuation.resume(this.address)
                                // Cancelling the channel makes the pending receive throw
                                // CancellationException, caught below, so collection stops after
                                // the first match.
                                subscription.cancel()
                            }
                        }
                    }
            }
    } catch (ce: CancellationException) {
        // Cancellation is logged and swallowed, not rethrown.
        presenter.l.i("waitForAvailableDevice cancellation")
    } finally {
        // NonCancellable lets this block run even when the coroutine is already cancelled, so the
        // channel is released on every exit path.
        withContext(NonCancellable) {
            subscription.cancel()
        }
    }
}
