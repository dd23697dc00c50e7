package ru.sylarix.ilock.device.ilock

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow

// Forwards each (id, encrypted bytes) pair from the flow to the channel, with the payload decrypted.
internal suspend fun ILock.forwardUnSecureFlow(
    scope: ProducerScope<Pair<Any?, ByteArray>>,
    flow: Flow<Pair<Any?, ByteArray>>
) {
    coroutineScope {
        // Returns only when the flow completes; send suspends while the channel is full, so
        // decryption keeps pace with the consumer.
        flow.collect { pair ->
            scope.send(pair.first to decrypt(pair.second).bytes)
        }
    }
}
