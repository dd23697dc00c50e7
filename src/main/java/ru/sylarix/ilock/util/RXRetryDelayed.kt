package ru.sylarix.ilock.util

import io.reactivex.Observable

import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * RX utility that sometimes may be useful
 *
 * This is RX util class that can be used as argument for **retryWhen()** operator
 *
 * @param maxRetries Maximum number of retries until it'll throw an error
 * @param retryDelay Time between retries
 * @param timeUnit Time unit to apply to [retryDelay]
 */
class RXRetryDelayed(
    private val maxRetries: Int,
    private val retryDelay: Int,
    private val timeUnit: TimeUnit = TimeUnit.MILLISECONDS
) : io.reactivex.functions.Function<Observable<out Throwable>, Observable<*>> {
    private var retryCount: Int = 0

    /**
     * Each upstream error either emits a timer, which resubscribes after retryDelay, or an error,
     * which ends the chain.
     */
    override fun apply(attempts: Observable<out Throwable>): Observable<*> {
        return attempts.flatMap(object : io.reactivex.functions.Function<Throwable, Observable<*>> {
            override fun apply(throwable: Throwable): Observable<*> {
                @Suppress("IMPLICIT_CAST_TO_ANY")
                return if (throwable is TimeoutException) {
                    Observable.error<Any>(throwable)
                } else {
                    // With maxRetries 3, the first two errors are retried and the third
                    // propagates, so the source runs three times in total.
                    if (++retryCount < maxRetries) {
                        Observable.timer(retryDelay.toLong(), timeUnit)
                    } else Observable.error<Any>(throwable)
                }
            }
        })
    }
}
