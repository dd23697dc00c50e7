/*
 * Outcome of an MTU request. throwException passes MTUSuccess and throws MTUError only when asked.
 */
package net.talsaren.kab.result

sealed class MTUResult : BLEResult {
    data class MTUSuccess(val mtu: Int) : MTUResult()
    data class MTUError(val status: Int) : MTUResult()
    object DeviceIsBusy : MTUResult()
    data class OperationTimeout(val timeoutMs: Long) : MTUResult()
    data class OperationException(val tr: Throwable) : MTUResult()
}
