/*
 * Copies the content behind an Intent's data URI into a local file on a dedicated thread and
 * exposes this as a suspending operation bounded by a timeout. run wraps copy in withTimeout, and
 * copy starts a Task thread that resumes the suspended continuation with the target file or with
 * the error. The shared isRunning flag lets run stop the thread from resuming once the wait has
 * been abandoned.
 */
package ru.sylarix.ilock.device.kco.base.operation

import android.content.Context
import android.content.Intent
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import ru.sylarix.ilock.device.kco.base.OperationCoroutine

class LoadFileFromIntent(
    private val intent: Intent,
    private val downloadTo: File,
    private val context: Context,
    private val overwrite: Boolean = true
) : OperationCoroutine<File>() {

    /**
     * Assigned by copy right after the worker thread starts; run's error path reads it to clear
     * the thread's isRunning flag.
     */
    private var task: Task? = null

    override suspend fun run(
        timeout: Long,
        timeUnit: TimeUnit
    ): File {
        var result: File?
        val jobTimeout = timeUnit.toMillis(timeout)
        try {
            withTimeout(jobTimeout) {
                result = copy()
            }
        } catch (ex: Throwable) {
            // Stop the worker thread so it does not resume an abandoned continuation
            task?.isRunning?.set(false)
            throw ex
        }

        // Safe to unwrap here because reaching this line means the timed block completed and
        // assigned result.
        return result!!
    }

    /**
     * Suspends until the Task thread calls resume or resumeWithException on the continuation.
     */
    private suspend fun copy(): File = suspendCancellableCoroutine<File> { continuation ->
        task = Task(
            continuation = continuation,
            intent = intent,
            downloadTo = downloadTo,
            context = context,
            overwrite = overwrite
        ).also { it.start() }
    }

    private class Task(
        val continuation: CancellableContinuation<File>,
        val intent: Intent,
        val downloadTo: File,
        val context: Context,
        val overwrite: Boolean
    ) : Thread() {

        /**
         * Cleared by run on timeout or failure; the thread checks it between steps and skips
         * resuming once it is false.
         */
        val isRunning = AtomicBoolean(true)

        fun copyFromIntentToFile(intent: Intent, targetLocation: File, context: Context) {
            // Both the data URI and the opened stream are asserted non-null, so a missing URI
            // throws and is reported through the continuation.
            val inputStream = context.contentResolver.openInputStream(intent.data!!)!!
            try {
                val fileOutputStream = FileOutputStream(targetLocation)
                fileOutputStream.use { outputStream ->
                    val buffer = ByteArray(4 * 1024)  // buffer size
                    // Copies 4 KB at a time until read returns -1 at end of stream; a read may
                    // fill only part of the buffer, so only byteCount bytes are written.
                    while (true) {
                        val byteCount = inputStream.read(buffer)
                        if (byteCount == -1) break
                        outputStream.write(buffer, 0, byteCount)
                    }
                    outputStream.flush()
                }
            } finally {
                inputStream.close()
            }
        }


        override fun run() {
            try {
                if (!isRunning.get()) {
                    return
                }

                if (downloadTo.exists()) {
                    if (!overwrite)
                        throw IllegalArgumentException(
                            "DownloadTo location already exists [${downloadTo.absolutePath}]!"
                        )

                    // Only a regular file is deleted; an existing directory, or a failed delete,
                    // leads to the exception below.
                    val overrideResult = downloadTo.isFile && downloadTo.delete()

                    if (!overrideResult || !overwrite)
                        throw IllegalArgumentException("Failed to overwrite [${downloadTo.absolutePath}]!")

                }

                downloadTo.createNewFile()

                if (!isRunning.get()) return

                copyFromIntentToFile(intent, downloadTo, context)

                if (!isRunning.get()) return

                continuation.resume(downloadTo)
            } catch (e: Throwable) {
                // Errors raised after the wait was abandoned are dropped instead of resuming the
                // continuation.
                if (!isRunning.get()) return
                continuation.resumeWithException(e)
            }
        }
    }

}
