/*
 * Lets the user pick a destination with the system create-document picker, then copies a local
 * file there and reports progress through hooks run on the main thread. launchSaveIntentRequest
 * opens the picker, and the caller passes the returned Intent to saveFileAt, which starts the
 * coroutine launcher and runs the copy. saveFileInternal wraps a blocking copy on a thread pool as
 * a cancellable suspend call. abortSaving stops the launcher, which ends in the abort branch.
 */
package ru.sylarix.ilock.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.File
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.apache.commons.io.IOUtils
import ru.sylarix.ilock.util.log.ILogger

abstract class AbstractCoroutineActivityLauncherFileSaver(
        private val params: Parameters,
        private val l: ILogger?
) : IActivityLauncherFileSaver {

    data class Parameters(
            val fileToSave: File,
            val requestCode: Int,
            val filename: String?,
            val mimeType: String?,
            val savingInProcessMessage : String?,
            val successfullySavedMessage : String?,
            val failedToSaveMessage : String?,
            val abortedByUserMessage : String?
    )

    private val externalThreadPool : ExecutorService = Executors.newCachedThreadPool()
    private val cLauncher = CoroutineLauncher()

    override fun launchSaveIntentRequest(activity: Activity) {
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = params.mimeType ?: "*/*"
            if (params.filename != null) {
                putExtra(Intent.EXTRA_TITLE, params.filename)
            }
        }

        /**
         * requestCode() returns this same value, so the result can be matched to this saver.
         */
        activity.startActivityForResult(intent, params.requestCode)
    }

    override fun requestCode(): Int {
        return params.requestCode
    }

    override fun saveFileAt(activityResult: Intent, context: Context) {
        cLauncher.start()

        cLauncher.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Only the hooks switch to Main; the copy stays off the main thread.
                    withContext(Dispatchers.Main) {
                        savingInProcess(params.savingInProcessMessage)
                    }

                    saveFileInternal(context, activityResult)

                    withContext(Dispatchers.Main) {
                        fileSuccessfullySaved(params.successfullySavedMessage)
                    }
                } catch (t: Throwable) {
                    // NonCancellable: after abortSaving the job is cancelled, and a plain withContext
                    // would throw at once instead of reporting the abort.
                    withContext(NonCancellable + Dispatchers.Main) {
                        // On the JVM, coroutine cancellation throws
                        // java.util.concurrent.CancellationException, so an abort lands here. Any
                        // other error, such as a missing URI or an IO failure, is logged and
                        // reported as a failure.
                        if (t is CancellationException) {
                            abortedByUser(params.abortedByUserMessage)
                        } else {
                            l?.e("Failed to export file ${params.fileToSave.name} from sandbox!", t)

                            failedToSaveFile(params.failedToSaveMessage)
                        }
                    }
                }
            }
        }

    }

    /**
     * Suspends until the pool task resumes it, returning true on success or rethrowing the task's
     * error.
     */
    suspend fun saveFileInternal(context: Context, activityResult: Intent) = suspendCancellableCoroutine<Boolean> { continuation ->
        val f = externalThreadPool.submit {
            try {
                // A result with no URI throws here and reaches the coroutine through
                // resumeWithException. use closes both streams even when the copy fails.
                requireNotNull(activityResult.data).let { uri ->
                    context.contentResolver.openOutputStream(uri).use { os ->
                        params.fileToSave.inputStream().use { `is` ->
                            IOUtils.copy(`is`, os)
                        }
                    }
                }

                continuation.resume(true)
            } catch(t: Throwable) {
                continuation.resumeWithException(t)
            }
        }

        // Cancelling the coroutine also cancels the pool task, interrupting its thread if the task
        // is running.
        continuation.invokeOnCancellation { f.cancel(true) }
    }

    override fun abortSaving() {
        cLauncher.stop()
    }

}
