package net.talsaren.kab.result

sealed class WriteResult : BLEResult {
    object WriteSuccess : WriteResult()
    data class WriteError(val status: Int) : WriteResult()
    object WrongCharacteristicCallback : WriteResult()
    object OperationCallbackAlreadyExists : WriteResult()
    object DeviceIsBusy : WriteResult()
    /** The write was not started: [code] from the stack (0 when it threw [tr] or had no code). */
    data class WriteInitiateFailure(val code: Int, val tr: Throwable?) : WriteResult()
    data class OperationTimeout(val timeoutMs: Long) : WriteResult()
    data class OperationException(val tr: Throwable) : WriteResult()
}
