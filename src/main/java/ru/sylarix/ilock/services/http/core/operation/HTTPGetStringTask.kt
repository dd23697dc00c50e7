/*
 * Runs a GET request on its own thread and hands the response body text to a suspended coroutine.
 * run bounds performRequest with withTimeout. performRequest suspends and starts a Task thread
 * that holds the continuation. run clears the Task's isRunning flag on any throwable. The thread
 * checks that flag before and after the blocking call, so a result that arrives after a timeout or
 * cancellation is dropped instead of resuming.
 */
package ru.sylarix.ilock.services.http.core.operation

import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request

class HTTPGetStringTask(
    override val client: OkHttpClient,
    override val request: Request
) : HTTPCancellableCoroutineTask<String> {

    /*
        Запрос выполняется в отдельном потоке. При ошибке или таймауте
        поток помечается как остановленный и больше не возобновляет корутину.
     */
    private var task: Task? = null

    override suspend fun run(timeout: Long, timeUnit: TimeUnit): String {
        return try {
            // The timeout is converted to milliseconds; for example, 5 SECONDS becomes 5000.
            withTimeout(timeUnit.toMillis(timeout)) { performRequest() }
        } catch (tr: Throwable) {
            // Null if the failure happened before performRequest created the thread.
            task?.isRunning?.set(false)
            throw tr
        }
    }

    private suspend fun performRequest(): String = suspendCancellableCoroutine { continuation ->
        task = Task(continuation, client, request).also { it.start() }
    }

    private class Task(
        val continuation: CancellableContinuation<String>,
        val client: OkHttpClient,
        val request: Request
    ) : Thread() {

        val isRunning = AtomicBoolean(true)

        override fun run() {

            try {

                if (isRunning.get().not()) return

                val res = client.newCall(request).execute() // Синхронно

                // Only 200 counts as success; any other code is closed and rethrown as
                // IllegalHttpCodeException with that code.
                if (res.code != 200) {
                    res.close()
                    throw IllegalHttpCodeException(res.code)
                }

                if (isRunning.get().not()) {
                    res.close()
                    return
                }

                // A null body throws here and reaches the catch below like any other error.
                val content = res.body!!.string()
                res.close()

                if (isRunning.get().not()) return

                continuation.resume(content)

            } catch (tr: Throwable) {

                // Once run has cleared the flag, the error is not passed to the continuation.
                if (isRunning.get().not()) return
                continuation.resumeWithException(tr)
            }
        }
    }
}
