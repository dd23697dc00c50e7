package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case ble operation has internal error happen.
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleInternalErrorException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * Returns the result given at construction, unchanged by this exception.
     */
    override fun bleResult(): BLEResult = result
}
