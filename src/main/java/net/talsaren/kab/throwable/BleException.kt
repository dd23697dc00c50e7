package net.talsaren.kab.throwable

import net.talsaren.kab.result.BLEResult

/**
 * Base class for ble operation exceptions
 * Thrown by LOW LEVEL commands like Read, Write, Subscribe. Not applicable to scan operation. If they
 * are occuring, scan result end result itself would be [ScanResult.Error]. Result of scanning from this
 * library in general will be delivered through [OnScanResult].
 */
public abstract class BleException(message: String): RuntimeException(message) {
    /**
     * Every subclass returns the result it was built with, so callers can catch this unchecked
     * base type and still inspect the outcome.
     */
    abstract fun bleResult(): BLEResult
}
