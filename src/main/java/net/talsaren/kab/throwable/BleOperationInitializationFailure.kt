package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Exception to be thrown in case operation init failed. Contains result of init.
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation.
 */
public class BleOperationInitializationFailure(message: String, private val result: BLEResult): BleException(message) {
    /**
     * Inferred as BLEResult; this is the result of the failed init step.
     */
    override fun bleResult() = result
}
