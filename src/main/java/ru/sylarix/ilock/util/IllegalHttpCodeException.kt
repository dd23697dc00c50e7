package ru.sylarix.ilock.util

/**
 * Indicate that http code receive by some operation is not considered regular
 *
 * @param receivedCode Received http code
 */
class IllegalHttpCodeException(
    val receivedCode: Int
) : IllegalStateException("HTTP Code is $receivedCode") {

}
