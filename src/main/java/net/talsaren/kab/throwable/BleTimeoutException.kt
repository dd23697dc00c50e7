package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case ble device didnt respond in time or some operation
 * timeouted.
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleTimeoutException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * Returns the result given at construction, describing the operation that timed out.
     */
    override fun bleResult(): BLEResult = result
}
