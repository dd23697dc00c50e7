/*
 * Outcome of an RSSI read. throwException passes RSSISuccess and throws RSSIError only when asked.
 */
package net.talsaren.kab.result

sealed class RSSIResult : BLEResult {
    data class RSSISuccess(val rssi: Int) : RSSIResult()
    data class RSSIError(val status: Int) : RSSIResult()
    object DeviceIsBusy : RSSIResult()
    data class OperationTimeout(val timeoutMs: Long) : RSSIResult()
    data class OperationException(val tr: Throwable) : RSSIResult()
}
