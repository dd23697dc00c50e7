package ru.sylarix.ilock.util.log

// CONSTANTS
internal const val COMMAND_CLEAR_LOGCAT = "logcat -c"
/**
 * The trailing space separates the log file path appended in startLogging.
 */
internal const val COMMAND_LOG_TO_FILE = "logcat -f "
