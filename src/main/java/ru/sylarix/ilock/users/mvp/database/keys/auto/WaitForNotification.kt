/*
 * Waits for the first Bluetooth notification payload from a subscription channel and passes its
 * bytes to a suspended caller through the continuation. The channel is collected as a flow, and it
 * is cancelled both after the first value and in the finally block.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.bluetooth.BluetoothGattCharacteristic
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.isActive
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.awaitNotification(
    subscription: ReceiveChannel<Pair<BluetoothGattCharacteristic, ByteArray>>,
    continuation: CancellableContinuation<ByteArray>,
    presenter: AddKeyAutoPresenter
) {
    try {
        subscription.receiveAsFlow().collect { value ->
            if (isActive) {
                // Only the byte payload is passed on; the characteristic half of the pair is
                // dropped.
                continuation.resume(value.second)
                // Cancelling right after resuming ends the collection, so the continuation cannot
                // be resumed a second time.
                subscription.cancel()
            }
        }
    } catch (ex: CancellationException) {
        // A cancellation is logged and not rethrown.
        presenter.l.i("waitForNotification cancellation")
    } finally {
        // The scope may already be cancelled, so the channel is closed in NonCancellable context
        withContext(NonCancellable) {
            subscription.cancel()
        }
    }
}
