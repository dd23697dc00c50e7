package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case device is busy.
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleDeviceIsBusyException(message: String, private val result: BLEResult): BleException(message) {
    /**
     * The return type is inferred as BLEResult from the stored result.
     */
    override fun bleResult() = result
}
