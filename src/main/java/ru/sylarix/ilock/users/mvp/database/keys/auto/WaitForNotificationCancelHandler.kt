package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.bluetooth.BluetoothGattCharacteristic
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Хандлер закрывает подписку на канал, в котором приходит уведомление
 */
internal class WaitForNotificationCancelHandler(
    private val subscription: ReceiveChannel<Pair<BluetoothGattCharacteristic, ByteArray>>
) : (Throwable?) -> Unit {

    /**
     * The cause is ignored: null or any exception cancels the subscription.
     */
    override fun invoke(e: Throwable?) {
        subscription.cancel()
    }
}
