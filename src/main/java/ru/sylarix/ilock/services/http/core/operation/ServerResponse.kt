/*
 * Models the outcome of a server call as either content or one of several failure kinds, each
 * carrying its own details. transformError re-types failures for a different result type.
 */
package ru.sylarix.ilock.services.http.core.operation

sealed class ServerResponse<out R, out E> {

    class Content<out R, out E>(val content: R) : ServerResponse<R, E>()

    /**
     * Carries a code, an error object of type E and an optional cause.
     */
    class ApplicationError<out R, out E>(
        val code: Int,
        val errObject: E,
        val tr: Throwable?
    ) : ServerResponse<R, E>()

    class HTTPError<out R, out E>(val code: Int) : ServerResponse<R, E>()

    class IOError<out R, out E>(val tr: Throwable) : ServerResponse<R, E>()

    class Timeout<out R, out E>(val timeoutInMs: Long) : ServerResponse<R, E>()

    /**
     * Has no fields; transformError reaches its else branch for it and throws, just as it does for
     * Content.
     */
    class Cancellation<out R, out E> : ServerResponse<R, E>()

    /**
     * Переносит ошибку в ответ с другими параметрами типов. Для остальных видов ответа бросает исключение.
     */
    fun <NR, NE> transformError(): ServerResponse<NR, NE> = when (this) {
        is Timeout -> Timeout(timeoutInMs)
        is HTTPError -> HTTPError(code)
        is IOError -> IOError(tr)
        is ApplicationError -> ApplicationError(this.code, this.errObject as NE, this.tr)
        else -> throw IllegalArgumentException("Wrong type, maps only errors")
    }
}
