/*
 * Downloads one HTTP response body into a file from a suspending call, running the blocking OkHttp
 * work on a separate thread. run starts that thread inside suspendCancellableCoroutine under
 * withTimeout. The thread resumes the continuation with the file or the error. The shared
 * isRunning flag lets the coroutine side, after a timeout or failure, stop the thread from
 * resuming.
 */
package ru.sylarix.ilock.services.http.core.operation

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSink
import okio.buffer
import okio.sink
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class HTTPGetFileTask(
    override val client: OkHttpClient,
    override val request: Request,
    private val downloadTo: File,
    private val overwrite: Boolean = true
) : HTTPCancellableCoroutineTask<File> {

    /**
     * Set when performRequest starts the thread. run reads it only to clear the thread's flag on
     * failure.
     */
    private var task: Task? = null

    override suspend fun run(timeout: Long, timeUnit: TimeUnit): File = try {
        // The timeout is converted to milliseconds, so 2 MINUTES becomes 120000. A non-positive
        // value times out at once.
        withTimeout(timeUnit.toMillis(timeout)) {
            performRequest()
        }
    } catch (t: Throwable) {
        // stop the worker thread from resuming an already finished coroutine
        task?.isRunning?.set(false)

        throw t
    }

    private suspend fun performRequest(): File = suspendCancellableCoroutine {
        task = Task(
            continuation = it,
            downloadTo = downloadTo,
            overwrite = overwrite,
            client = client,
            request = request
        ).also { task ->
            task.start()
        }
    }

    private class Task(
        val continuation: CancellableContinuation<File>,
        val downloadTo: File,
        val overwrite: Boolean,
        val client: OkHttpClient,
        val request: Request
    ) : Thread() {

        val isRunning: AtomicBoolean = AtomicBoolean(true)

        /**
         * The flag is checked before the call, after the status check and after writing. Clearing
         * it skips the remaining steps but does not interrupt a thread already blocked in
         * execute() or writeAll().
         */
        override fun run() {
            try {
                if (!isRunning.get())
                    return

                val response: Response = client.newCall(request).execute()

                // Only exactly 200 counts as success, so 204 or 206 also end in
                // IllegalHttpCodeException.
                if (response.code != 200) {
                    response.close()
                    throw IllegalHttpCodeException(response.code)
                }

                if (!isRunning.get()) {
                    response.close()
                    return
                }

                // An existing path is deleted only when overwrite is set and the path is a regular
                // file. A directory, a failed delete, or overwrite=false ends in
                // IllegalArgumentException.
                if (downloadTo.exists()) {
                    if (overwrite) {
                        if (!downloadTo.isFile || !downloadTo.delete()) {
                            response.close()
                            throw IllegalArgumentException("Failed to overwrite [${downloadTo.absolutePath}]!")
                        }
                    } else {
                        response.close()
                        throw IllegalArgumentException("DownloadTo location already exists [${downloadTo.absolutePath}]!")
                    }
                }

                downloadTo.createNewFile()

                if (!downloadTo.isFile) {
                    response.close()
                    throw IllegalArgumentException("DownloadTo location [${downloadTo.absolutePath}] is not a file!")
                }

                var sink: BufferedSink? = null

                try {
                    sink = downloadTo.sink().buffer()

                    sink.writeAll(response.body!!.source())
                } finally {
                    sink?.close()

                    response.close()
                }

                if (!isRunning.get())
                    return

                continuation.resume(downloadTo)
            } catch (safe: Throwable) {
                if (!isRunning.get())
                    return

                continuation.resumeWithException(safe)
            }
        }
    }

}
