/*
 * Signals an unexpected HTTP status; receivedCode holds the code received.
 */
package ru.sylarix.ilock.services.http.core.operation

class IllegalHttpCodeException(val receivedCode: Int) : IllegalStateException("HTTP Code is $receivedCode")
