package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case callback of same type is already added to device.
 * Throwed by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleCallbackAlreadyExistsException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * Returns the result given at construction, which holds more detail than the message text.
     */
    override fun bleResult(): BLEResult = result
}
