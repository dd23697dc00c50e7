/*
 * Declares a tagged logger with error, info, debug and warning levels, each taking a message alone
 * or with a throwable, plus two factories that return new loggers.
 */
package ru.sylarix.ilock.util.log

interface ILogger {
    fun setTag(tag: String)
    fun e(message: String?)

    fun e(
        message: String?,
        throwable: Throwable?,
    )

    fun i(message: String?)

    fun i(
        message: String?,
        throwable: Throwable?,
    )

    fun d(message: String?)

    fun d(
        message: String?,
        throwable: Throwable?,
    )

    fun w(message: String?)

    fun w(
        message: String?,
        throwable: Throwable?,
    )

    fun newInstance(): ILogger

    fun newInstance(isLogging: Boolean): ILogger
}
