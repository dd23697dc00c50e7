/*
 * Writes messages to Android's Log under a settable tag that starts as "APP". Message-only calls
 * write only when isLogging is true and replace a null message with a single space. Calls with a
 * throwable write regardless of isLogging and then pass the throwable to the reporter, which by
 * default does nothing.
 */
package ru.sylarix.ilock.util.log

import android.util.Log

class SimpleLogger(private val reporter: TrReporter = object: TrReporter {
    override fun recordException(throwable: Throwable?) {}},
    private val isLogging: Boolean = true ): ILogger {
    private var tag: String = "APP"
    override fun setTag(tag: String) {
        this.tag = tag
    }
    override fun e(message: String?) {
        if (isLogging) Log.e(tag, message ?: " ")
    }

    override fun e(
        message: String?,
        throwable: Throwable?,
    ) {
        Log.e(tag, message, throwable)
        reporter.recordException(throwable)
    }

    override fun i(message: String?) {
        if (isLogging) Log.i(tag, message ?: " ")
    }

    override fun i(
        message: String?,
        throwable: Throwable?,
    ) {
        Log.i(tag, message, throwable)
        reporter.recordException(throwable)
    }

    override fun d(message: String?) {
        if (isLogging) Log.d(tag, message ?: " ")
    }

    override fun d(
        message: String?,
        throwable: Throwable?,
    ) {
        Log.d(tag, message, throwable)
        reporter.recordException(throwable)
    }

    override fun w(message: String?) {
        if (isLogging) Log.w(tag, message ?: " ")
    }

    override fun w(
        message: String?,
        throwable: Throwable?,
    ) {
        Log.w(tag, message, throwable)
        reporter.recordException(throwable)
    }

    // Builds a logger with the default no-op reporter and logging on, so this logger's reporter
    // and tag are not carried over.
    override fun newInstance() = SimpleLogger()

    // Keeps this logger's reporter, but the new logger's tag starts again at "APP".
    override fun newInstance(isLogging: Boolean) = SimpleLogger(reporter = reporter, isLogging)

    interface TrReporter {
        fun recordException(throwable: Throwable?)
    }
}
