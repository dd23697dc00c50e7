package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Хандлер отменяет подписку на канал, через который ожидается доступное устройство
 */
internal class WaitForAvailableDeviceCancelHandler(
    private val subscription: ReceiveChannel<Any>
) : (Throwable?) -> Unit {

    /**
     * The cause is ignored: normal completion and any failure both cancel.
     */
    override fun invoke(e: Throwable?) {
        subscription.cancel()
    }
}
