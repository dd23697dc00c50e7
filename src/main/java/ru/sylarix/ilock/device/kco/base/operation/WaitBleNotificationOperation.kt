/*
 * Waits for a BLE notification whose bytes pass a replaceable filter and returns those bytes. run
 * bounds wait with a coroutine timeout. wait drains the notification channel, reads the current
 * filter for each element, and consumes the channel, so the channel is cancelled when wait ends.
 * The chainable setters replace the filter and return the same instance, so they belong before
 * run. Only the byte payload of each pair is examined; the characteristic is ignored.
 */
package ru.sylarix.ilock.device.kco.base.operation

import android.bluetooth.BluetoothGattCharacteristic
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consume
import ru.sylarix.ilock.device.kco.base.OperationCoroutine
import ru.sylarix.ilock.util.extension.startsWith

/**
 * The default filter accepts any non-empty payload, while a null filter accepts every
 * notification, empty ones included.
 */
class WaitBleNotificationOperation(private val notificationChannelSubscription: ReceiveChannel<Pair<BluetoothGattCharacteristic, ByteArray>>,
                                   private var notificationFilter: BleNotificationFilter? = anyNotificationFilter())
    : OperationCoroutine<ByteArray>() {

    companion object {
        @JvmStatic
        fun anyNotificationFilter(): BleNotificationFilter {
            return object : BleNotificationFilter() {
                override fun filterValue(value: ByteArray): ByteArray = value
            }
        }

        @JvmStatic
        fun exactNotificationFilter(expectedNotification: ByteArray): BleNotificationFilter {
            // Accepts only a payload equal element by element to expectedNotification, e.g.
            // expected [1,2] accepts [1,2] and rejects [1,2,3].
            return object : BleNotificationFilter() {
                override fun filterValue(value: ByteArray): ByteArray?
                        = if(!value.contentEquals(expectedNotification)) null else value
            }
        }

        @JvmStatic
        fun startsWithNotificationFilter(startsWith: ByteArray): BleNotificationFilter {
            return object : BleNotificationFilter() {
                override fun filterValue(value: ByteArray): ByteArray?
                        = if(!value.startsWith(startsWith)) null else value
            }
        }
    }

    fun exactFilter(expectedValue: ByteArray) : WaitBleNotificationOperation {
        this.notificationFilter = exactNotificationFilter(expectedValue)
        return this
    }

    fun startsWithFilter(startsWith: ByteArray) : WaitBleNotificationOperation {
        this.notificationFilter = startsWithNotificationFilter(startsWith)
        return this
    }

    /**
     * With a null filter, wait returns the very first notification, even an empty one, because the
     * empty-payload check lives in BleNotificationFilter.filter.
     */
    fun noFilter() : WaitBleNotificationOperation {
        this.notificationFilter = null
        return this
    }

    fun withFilter(filter: BleNotificationFilter?) : WaitBleNotificationOperation {
        this.notificationFilter = filter
        return this
    }

    /**
     * The timeout is converted to milliseconds, e.g. 5 SECONDS gives 5000; on expiry withTimeout
     * throws TimeoutCancellationException.
     */
    override suspend fun run(timeout: Long, timeUnit: TimeUnit): ByteArray {
        var result: ByteArray?
        withTimeout(timeUnit.toMillis(timeout)) {
            result = wait()
        }
        // result is always assigned when the block finishes normally, because wait either returns
        // a value or throws.
        return result!!
    }

    // Returns the first notification accepted by the filter; without a filter any notification is accepted.
    // The subscription is consumed (cancelled) once this returns or fails.
    suspend fun wait() : ByteArray {
        val firstAccepted = AtomicBoolean(true)
        var receivedValue: ByteArray? = null
        notificationChannelSubscription.consume {
            for(value in this) {
                // The filter is re-read for each element, so a filter set through withFilter while
                // waiting applies from the next notification on.
                val filter = notificationFilter
                if(filter != null) {
                    receivedValue = filter.filter(value.second)
                    if(receivedValue != null && firstAccepted.getAndSet(false)) {
                        return receivedValue!!
                    }
                } else {
                    if(firstAccepted.getAndSet(false)) {
                        return value.second
                    }
                }
            }
        }
        return receivedValue!!
    }

    /**
     * Subclasses return the payload to accept it, or null to reject it.
     */
    abstract class BleNotificationFilter {
        abstract fun filterValue(value: ByteArray) : ByteArray?
        // Empty notifications are never passed to filterValue
        open fun filter(notification: ByteArray) : ByteArray?
                = if (notification.isNotEmpty()) filterValue(notification) else null
    }
}
