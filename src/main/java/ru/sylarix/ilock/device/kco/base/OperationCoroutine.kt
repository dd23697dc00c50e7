/*
 * A suspending operation bounded by a timeout; the millisecond overload forwards to the
 * unit-taking run that subclasses implement.
 */
package ru.sylarix.ilock.device.kco.base

import java.util.concurrent.TimeUnit

abstract class OperationCoroutine<R> {
    suspend fun run(timeoutMs: Long): R{
        return run(timeoutMs, TimeUnit.MILLISECONDS)
    }

    abstract suspend fun run(timeout: Long, timeUnit: TimeUnit): R
}
