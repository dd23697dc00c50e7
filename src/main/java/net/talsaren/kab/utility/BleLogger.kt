package net.talsaren.kab.utility

import android.util.Log

/**
 * [ILogger] writing to logcat under [tag]. A message is written when the logger is enabled and its
 * level (debug 0, info 1, warning 2, error 3) is not below the set log level.
 */
class BleLogger(private val tag: String) : ILogger {
    @Volatile
    private var enabled = true
    @Volatile
    private var level = 0

    override fun d(message: String) { if (on(0)) Log.d(tag, message) }
    override fun i(message: String) { if (on(1)) Log.i(tag, message) }
    override fun w(message: String) { if (on(2)) Log.w(tag, message) }
    override fun e(message: String) { if (on(3)) Log.e(tag, message) }
    override fun e(message: String, throwable: Throwable?) { if (on(3)) Log.e(tag, message, throwable) }

    override fun setEnabled(enabled: Boolean) { this.enabled = enabled }
    override fun setLogLevel(level: Int) { this.level = level }

    private fun on(messageLevel: Int) = enabled && messageLevel >= level
}
