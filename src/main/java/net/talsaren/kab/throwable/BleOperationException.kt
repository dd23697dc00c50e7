package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case ble operation failed and maybe additional information contained
 * in [BLEResult] given by [bleResult]
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleOperationException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * The extra failure detail, if any, is carried only by this result.
     */
    override fun bleResult(): BLEResult = result
}
