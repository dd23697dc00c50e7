/*
 * Runs a prepared request on its own thread, checks its status against expectedCode, and hands the
 * body text to a suspended coroutine. run bounds performRequest with withTimeout. performRequest
 * suspends and starts a Task thread that holds the continuation. run clears the Task's isRunning
 * flag on any throwable. The thread checks that flag around the blocking call, so a result that
 * arrives after a timeout or cancellation is dropped.
 */
package ru.sylarix.ilock.services.http.core.operation

import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request

class HTTPPostStringTask(
    override val client: OkHttpClient,
    override val request: Request,
    private val expectedCode: Int = HttpURLConnection.HTTP_CREATED
) : HTTPCancellableCoroutineTask<String> {

    /*
        Запрос выполняется в отдельном потоке. При ошибке или таймауте
        поток помечается как остановленный и больше не возобновляет корутину.
     */
    private var task: Task? = null

    override suspend fun run(timeout: Long, timeUnit: TimeUnit): String {
        return try {
            withTimeout(timeUnit.toMillis(timeout)) { performRequest() }
        } catch (tr: Throwable) {
            // Stops the thread from resuming a continuation that withTimeout has already ended.
            task?.isRunning?.set(false)
            throw tr
        }
    }

    private suspend fun performRequest(): String = suspendCancellableCoroutine { continuation ->
        task = Task(continuation, client, request, expectedCode).also { it.start() }
    }

    private class Task(
        val continuation: CancellableContinuation<String>,
        val client: OkHttpClient,
        val request: Request,
        val expectedCode: Int
    ) : Thread() {

        val isRunning = AtomicBoolean(true)

        override fun run() {

            try {

                if (isRunning.get().not()) return

                val res = client.newCall(request).execute() // Синхронно

                // A mismatch closes the response and becomes IllegalHttpCodeException, which the
                // catch below delivers to the caller.
                if (res.code != expectedCode) {
                    res.close()
                    throw IllegalHttpCodeException(res.code)
                }

                if (isRunning.get().not()) {
                    res.close()
                    return
                }

                // The whole body is read into memory before the response is closed; a null body
                // throws into the catch.
                val content = res.body!!.string()
                res.close()

                if (isRunning.get().not()) return

                continuation.resume(content)


            } catch (tr: Throwable) {

                // After run has cleared the flag, errors are dropped rather than passed on.
                if (isRunning.get().not()) return
                continuation.resumeWithException(tr)
            }
        }
    }
}
