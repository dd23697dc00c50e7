package ru.sylarix.ilock.util.log

import android.content.SharedPreferences
import android.os.Environment
import android.util.Log
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

// CONSTANTS
internal const val COMMAND_CLEAR_LOGCAT = "logcat -c"
/**
 * The trailing space separates the log file path appended in startLogging.
 */
internal const val COMMAND_LOG_TO_FILE = "logcat -f "

/**
 * Logs go to the file only after the preference named by preferencesKey changes to true;
 * constructing the logger starts nothing.
 */
class LogcatFileLogger(
    private val appDirectoryName: String,
    private val logDirectoryName: String,
    private val logExtension: String,
    private val logFileBaseName: String,
    private val logTag: String,
    private val preferences: SharedPreferences,
    private val preferencesKey: String,
) : SharedPreferences.OnSharedPreferenceChangeListener {
    // INSTANCE VARIABLE
    /** Reference to logcat process so that this may be referenced and killed when necessary.  */
    private var process: Process? = null

    /** The directory on external storage to which the log files are written.  */
    val logDirectoryPath: File
        get() =
            File(
                ("${Environment.getExternalStorageDirectory()}${File.separator}$appDirectoryName${File.separator}$logDirectoryName"),
            )

    // METHODS
    /**
     * Build the log file, if possible, and invoke logcat so that all output is written to our
     * application log file. If we are unable to write to external storage, then we should not log.
     * @noinspection StringConcatenation
     */
    fun startLogging() {
        // Requires a full read-write mount. A read-only mount falls to the next branch so that its
        // own message is logged.
        if (isExternalStorageWritable()) {
            try {
                /**
                 * The application directory on external storage, named by [appDirectoryName], and the
                 * log directory inside it, named by [logDirectoryName].
                 */
                val appDirectory =
                    File(Environment.getExternalStorageDirectory().toString() + File.separator + appDirectoryName)
                // Resolves to the same path as logDirectoryPath.
                val logDirectory = File(appDirectory.toString() + File.separator + logDirectoryName)

                /**
                 * The log file to which to write logs. The file name of this file is an expansion of
                 * [logFileBaseName], with the current timestamp in "MM-dd-yyyy-HH-mm-ss" format and
                 * the extension specified by [logExtension].
                 */
                val logFile = File(
                    logDirectory,
                    logFileBaseName + SimpleDateFormat("MM-dd-yyyy-HH-mm-ss").format(Date()) + logExtension,
                )

                // Create log directories, ceasing execution if creation of either fails.
                if (!appDirectory.exists() && !appDirectory.mkdir()) {
                    // mkdir creates one level only, so the app directory must exist before the log
                    // directory is attempted. On failure, logcat is never started.
                    Log.e(logTag, "(Logger: unable to continue) Unable to build app dir at " + appDirectory.absolutePath)
                    return
                } else if (!logDirectory.exists() && !logDirectory.mkdir()) {
                    Log.e(
                        logTag,
                        "(Logger: unable to continue) Unable to build app dir at " + logDirectory.absolutePath,
                    )

                    return
                }

                // Without this, a logcat process from an earlier start would lose its only
                // reference and keep running.
                stopLogging() // Kill old logging process just to be safe.
                // Clear the log, then write all further output to the log file.
                Runtime.getRuntime().exec(COMMAND_CLEAR_LOGCAT).waitFor()
                // The clear is waited on, so the writer starts on the cleared log; stopLogging
                // only ever destroys this writer. The file name is base name, timestamp and
                // extension joined with no separator, so any dot must be part of logExtension.
                process = Runtime.getRuntime().exec(COMMAND_LOG_TO_FILE + logFile)
            } catch (io: IOException) {
                // Only an IOException is caught here, so other exceptions propagate to the caller.
                Log.e(logTag, "(Logger: unable to continue) Unable to start logging, IOException:", io)
            }
        } else if (isExternalStorageReadable()) {
            Log.e(
                logTag,
                "(Logger: unable to continue) Unable to start logging, external storage mounted as read only!",
            )
        } else {
            Log.e(
                logTag,
                "(Logger: unable to continue) Unable to start logging, external storage not accessible!",
            )
        }
    }

    /**
     * Unwrap and stop logging via the logcat utility if logging is currently active. If logging is
     * not active, this method does absolutely nothing. If an exception is thrown during this
     * procedure, it is caught by the Log message written to the system log.
     */
    fun stopLogging() {
        // process is never reset to null, so later calls destroy the same process again.
        process?.let { p ->
            try {
                p.destroy()
            } catch (t: Throwable) {
                Log.e(logTag, "(Logger: unable to continue) Unable to stop logging, throwable caught:", t)
            }
        }
    }

    // INTERFACE: SHARED PREFERENCE CHANGE LISTENER
    /** Respond to changes in the preference as follows:
     *
     *  * If the pref is enabled, invoke logcat to begin writing to the log
     *  * If the pref is disabled, kill the logcat process
     *
     * Any exceptions which occur within this callback are caught and written to the system log.
     */
    override fun onSharedPreferenceChanged(
        sharedPreferences: SharedPreferences,
        key: String?,
    ) {
        try {
            // Changes to other keys are ignored. A removed key reads as false and stops logging.
            // Clearing all preferences passes a null key, which is ignored too.
            if (key == preferencesKey) {
                if (sharedPreferences.getBoolean(key, false)) {
                    startLogging()
                } else {
                    stopLogging()
                }
            }
        } catch (t: Throwable) {
            Log.e(logTag, "(Logger: unable to continue) Exception caught on preference change", t)
        }
    }

    /**
     * The builder for a LogcatFileLogger. It should be obvious from the type and function of each
     * field what is required by the build process.
     */
    class Builder {
        /**
         * build() throws UninitializedPropertyAccessException if any of these setters was not
         * called first.
         */
        lateinit var appDirectoryName: String
            private set
        lateinit var logDirectoryName: String
            private set
        lateinit var logExtension: String
            private set
        lateinit var logFileBaseName: String
            private set
        lateinit var logTag: String
            private set
        lateinit var preferences: SharedPreferences
            private set
        lateinit var sharedPreferencesKey: String
            private set

        fun setAppDirectoryName(appDirectoryName: String): Builder {
            this.appDirectoryName = appDirectoryName
            return this
        }

        fun setLogDirectoryName(logDirectoryName: String): Builder {
            this.logDirectoryName = logDirectoryName
            return this
        }

        fun setLogExtension(logExtension: String): Builder {
            this.logExtension = logExtension
            return this
        }

        fun setLogFileBaseName(logFileBaseName: String): Builder {
            this.logFileBaseName = logFileBaseName
            return this
        }

        fun setLogTag(logTag: String): Builder {
            this.logTag = logTag
            return this
        }

        fun setPreferences(preferences: SharedPreferences): Builder {
            this.preferences = preferences
            return this
        }

        fun setSharedPreferencesKey(sharedPreferencesKey: String): Builder {
            this.sharedPreferencesKey = sharedPreferencesKey
            return this
        }

        /**
         * The built logger registers itself as a preference listener on construction.
         */
        fun build(): LogcatFileLogger =
            LogcatFileLogger(
                appDirectoryName,
                logDirectoryName,
                logExtension,
                logFileBaseName,
                logTag,
                preferences,
                sharedPreferencesKey,
            )
    }

    // METHODS
    /** Registers the [SharedPreferences.OnSharedPreferenceChangeListener] so that any change to
     * our specified shared preference can be observed. This allows the preference to dynamically
     * enable and disable logging on-the-fly, and so never requires the application to restart.
     */
    init {
        // SharedPreferences does not hold listeners strongly. The logger must stay reachable
        // elsewhere or change callbacks may stop arriving.
        preferences.registerOnSharedPreferenceChangeListener(this)
    }

    // UTILITY METHODS
    companion object {
        private fun isExternalStorageWritable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

        /**
         * startLogging calls this only after the writable check fails, so true there means
         * read-only.
         */
        private fun isExternalStorageReadable(): Boolean {
            val state = Environment.getExternalStorageState()
            return Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state
        }
    }
}
