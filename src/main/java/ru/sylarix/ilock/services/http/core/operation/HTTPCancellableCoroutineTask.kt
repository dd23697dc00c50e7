/*
 * A suspending HTTP operation that runs its request on its client and yields a T within a timeout.
 */
package ru.sylarix.ilock.services.http.core.operation

import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

interface HTTPCancellableCoroutineTask<T> {

    suspend fun run(timeout: Long, timeUnit: TimeUnit): T

    val client: OkHttpClient

    val request: Request

}
