/*
 * Cancels the receive channel that a shared Ref.ObjectRef holds at the moment of the call.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ReceiveChannel

class CancelSubscriptionAction(private val subscription: Ref.ObjectRef<*>) {
    suspend operator fun invoke() {
        (subscription.element as ReceiveChannel<*>).cancel()
    }
}
