/*
 * Shared by the Read, Write, MTU and RSSI result families, so callers can turn any failed result
 * into an exception with one call.
 */
package net.talsaren.kab.result

import net.talsaren.kab.throwable.BleCallbackAlreadyExistsException
import net.talsaren.kab.throwable.BleDeviceIsBusyException
import net.talsaren.kab.throwable.BleErrorException
import net.talsaren.kab.throwable.BleInternalErrorException
import net.talsaren.kab.throwable.BleOperationException
import net.talsaren.kab.throwable.BleOperationInitializationFailure
import net.talsaren.kab.throwable.BleTimeoutException

/**
 * Outcome of one GATT operation. Operations never throw for a failure; [throwException] turns a
 * failed result into the matching [net.talsaren.kab.throwable.BleException].
 */
sealed interface BLEResult {
    /**
     * Does nothing for a success. A GATT error status throws only when [raiseErrorResult] is true.
     */
    fun throwException(raiseErrorResult: Boolean) {
        // For WriteError(status=133), the text is "WriteError: WriteError(status=133)".
        val text = "${javaClass.simpleName}: $this"
        // Success variants and any variant not listed reach the else branch and return normally.
        // MTUResult and RSSIResult have only the error, busy, timeout and exception variants, so
        // only those four branches can fire for them.
        when (this) {
            is ReadResult.ReadError, is WriteResult.WriteError, is MTUResult.MTUError, is RSSIResult.RSSIError ->
                if (raiseErrorResult) throw BleErrorException(text, this)
            is ReadResult.DeviceIsBusy, is WriteResult.DeviceIsBusy, is MTUResult.DeviceIsBusy, is RSSIResult.DeviceIsBusy ->
                throw BleDeviceIsBusyException(text, this)
            is ReadResult.OperationTimeout, is WriteResult.OperationTimeout, is MTUResult.OperationTimeout, is RSSIResult.OperationTimeout ->
                throw BleTimeoutException(text, this)
            is ReadResult.OperationCallbackAlreadyExists, is WriteResult.OperationCallbackAlreadyExists ->
                throw BleCallbackAlreadyExistsException(text, this)
            is ReadResult.ReadInitiateFailure, is WriteResult.WriteInitiateFailure ->
                throw BleOperationInitializationFailure(text, this)
            is ReadResult.OperationException, is WriteResult.OperationException, is MTUResult.OperationException, is RSSIResult.OperationException ->
                throw BleOperationException(text, this)
            is ReadResult.WrongCharacteristicCallback, is WriteResult.WrongCharacteristicCallback ->
                throw BleInternalErrorException(text, this)
            else -> {}
        }
    }
}
