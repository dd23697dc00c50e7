package net.talsaren.kab.utility

/**
 * Logger of the BLE library. Levels go from 0 (debug, everything) to 3 (errors only).
 */
interface ILogger {
    fun d(message: String)
    fun i(message: String)
    fun w(message: String)
    fun e(message: String)
    fun e(message: String, throwable: Throwable?)
    fun setEnabled(enabled: Boolean)
    fun setLogLevel(level: Int)
}
