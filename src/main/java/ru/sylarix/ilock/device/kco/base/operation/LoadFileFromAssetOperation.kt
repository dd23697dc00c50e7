/*
 * Copies an asset out of the APK into a local file on a background Thread and exposes the result
 * as a suspending call. run wraps copy in withTimeout, and copy suspends through
 * suspendCancellableCoroutine, starting a Task that resumes the continuation with the file or an
 * exception. When the timeout fires or anything else fails, run clears the Task's shared
 * AtomicBoolean so the thread returns at its next check instead of resuming.
 */
package ru.sylarix.ilock.device.kco.base.operation

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import ru.sylarix.ilock.device.kco.base.OperationCoroutine

/**
 * Files copying operation from APK 'assets' folder to file in app internal storage
 *
 * @property   assetPath -  source path to asset (asset/apk/myapk.apk)
 * @property   downloadTo -  target file path
 * @property   context - instance of application context
 * @property   overwrite -  flag file can be overwritten if exists
 */
class LoadFileFromAssetOperation constructor(
    private val assetPath: String, private val downloadTo: File,
    private val context: Context, private val overwrite: Boolean = true
) : OperationCoroutine<File>() {

    /**
     * Set by the latest copy call so run can signal that thread; null until copy runs.
     */
    private var task: Task? = null

    override suspend fun run(timeout: Long, timeUnit: TimeUnit): File {
        return try {
            // For example, 5 with SECONDS gives 5000 ms; on expiry the suspended copy is cancelled
            // and a TimeoutCancellationException reaches the catch below.
            withTimeout(timeUnit.toMillis(timeout)) {
                copy()
            }
        } catch (e: Throwable) {
            // The thread is not interrupted; clearing the flag only stops it at its next check and
            // keeps it from resuming the cancelled continuation.
            this.task?.isRunning?.set(false)
            throw e
        }
    }

    internal suspend fun copy(): File = suspendCancellableCoroutine { continuation ->
        task = Task(continuation, assetPath, downloadTo, context, overwrite)
            .apply { start() }
    }

    private class Task constructor(
        val continuation: CancellableContinuation<File>,
        val assetPath: String,
        val downloadTo: File,
        val context: Context,
        val overwrite: Boolean
    ) : Thread() {
        /**
         * Starts true and is cleared only from run on the coroutine side; the thread reads it
         * between steps.
         */
        val isRunning: AtomicBoolean = AtomicBoolean(true)

        override fun run() {
            try {
                if (!isRunning.get()) return
                // With overwrite false an existing target fails; with overwrite true it must be a
                // regular file that deletes successfully.
                if (downloadTo.exists()) if (!overwrite) {
                    throw IllegalArgumentException("DownloadTo location already exists [${downloadTo.absolutePath}]!")
                } else if (!downloadTo.isFile || !downloadTo.delete() || !overwrite) {
                    throw IllegalArgumentException("Failed to overwrite [${downloadTo.absolutePath}]!")
                }
                downloadTo.createNewFile()

                if (!isRunning.get()) return
                copyFromIntentToFile(assetPath, downloadTo, context)
                if (!isRunning.get()) return

                continuation.resume(downloadTo)

            } catch (t: Throwable) {
                // Once stopped, errors are dropped rather than delivered to the continuation.
                if (!isRunning.get()) return
                continuation.resumeWithException(t)
            }
        }

        fun copyFromIntentToFile(assetPath: String, targetLocation: File, context: Context) {

            val assetsManager = context.assets
            // A missing asset throws here and is delivered through the catch in run.
            val stream: InputStream = assetsManager.open(assetPath)
            try {
                FileOutputStream(targetLocation).use { output: FileOutputStream ->
                    val buffer = ByteArray(4 * 1024) // or other buffer size
                    var read: Int
                    // Copies in 4 KiB chunks until read returns -1; a 10 KiB asset takes writes of
                    // 4096, 4096 and 2048 bytes.
                    while (stream.read(buffer).also { read = it } != -1) {
                        output.write(buffer, 0, read)
                    }
                    output.flush()
                }
            } finally {
                // The input is closed here, separately from use, which closes only the output.
                stream.close()
            }

        }
    }
}
