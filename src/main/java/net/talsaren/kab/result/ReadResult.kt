package net.talsaren.kab.result

sealed class ReadResult : BLEResult {
    /** The value read; empty (never null) when the device returned nothing. */
    class ReadSuccess(val bytes: ByteArray) : ReadResult()
    data class ReadError(val status: Int) : ReadResult()
    object WrongCharacteristicCallback : ReadResult()
    object OperationCallbackAlreadyExists : ReadResult()
    object DeviceIsBusy : ReadResult()
    /** The read was not started: [code] from the stack (0 when it threw [tr] or had no code). */
    data class ReadInitiateFailure(val code: Int, val tr: Throwable?) : ReadResult()
    data class OperationTimeout(val timeoutMs: Long) : ReadResult()
    data class OperationException(val tr: Throwable) : ReadResult()
}
