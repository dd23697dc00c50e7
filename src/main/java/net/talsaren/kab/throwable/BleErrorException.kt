package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case some of the command failed
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleErrorException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * Returns the same result instance that was passed to the constructor.
     */
    override fun bleResult(): BLEResult = result
}
