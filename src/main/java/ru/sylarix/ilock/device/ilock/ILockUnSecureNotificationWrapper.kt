package ru.sylarix.ilock.device.ilock

import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.receiveAsFlow

/** The decryption flow: raw → [unSecureFlow] → [decryptedNotificationChannel]. */
internal suspend fun ILock.launchUnSecureNotificationWrapper() {
    // The buffer holds up to 32 raw notifications, so slow decryption or a full output channel
    // doesn't immediately suspend the subscription.
    notificationChannel.openSubscription().receiveAsFlow()
        .buffer(capacity = 32)
        .unSecureFlow()
        .collect { decryptedNotificationChannel.send(it) }
}
