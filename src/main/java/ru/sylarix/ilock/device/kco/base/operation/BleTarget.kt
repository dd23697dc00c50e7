/*
 * Wraps either a numeric target id or a TargetCharacteristic and forwards plain or secure reads
 * and writes to the bleManager of a MasterBleDeviceManager. Each of the four methods tests
 * idTarget first, falls back to targetChar, and throws IllegalStateException when neither is set.
 * Each constructor fills exactly one of the two fields, so callers choose the addressing mode
 * once, at construction.
 */
package ru.sylarix.ilock.device.kco.base.operation

import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.result.ReadResult
import net.talsaren.kab.result.WriteResult
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager

class BleTarget {

    /**
     * Exactly one of idTarget and targetChar is non-null, depending on which constructor ran; if
     * both were set, idTarget would win in every method.
     */
    private val idTarget: Long?
    private val targetChar: TargetCharacteristic?

    constructor(target: Long) {
        this.idTarget = target
        this.targetChar = null
    }

    constructor(targetCharacteristic: TargetCharacteristic) {
        this.idTarget = null
        this.targetChar = targetCharacteristic
    }

    suspend fun read(deviceManager: MasterBleDeviceManager, timeoutMs: Long): ReadResult {
        val manager = deviceManager.bleManager
        return if (idTarget != null) {
            manager.read(idTarget, timeoutMs)
        } else {
            // Both constructors set one field, so this throw only guards against a state they
            // cannot produce.
            val ch = targetChar
                ?: throw IllegalStateException("At least idTarget or targetChar has to be set!")
            manager.read(ch, timeoutMs)
        }
    }

    suspend fun secureRead(deviceManager: MasterBleDeviceManager, timeoutMs: Long): ReadResult {
        val manager = deviceManager.bleManager
        return if (idTarget != null) {
            manager.secureRead(idTarget, timeoutMs)
        } else {
            val ch = targetChar
                ?: throw IllegalStateException("At least idTarget or targetChar has to be set!")
            manager.secureRead(ch, timeoutMs)
        }
    }

    suspend fun write(
        deviceManager: MasterBleDeviceManager,
        timeoutMs: Long,
        bytes: ByteArray
    ): WriteResult {
        val manager = deviceManager.bleManager
        return if (idTarget != null) {
            // The manager takes bytes before the timeout, the reverse of this method's parameter
            // order.
            manager.write(idTarget, bytes, timeoutMs)
        } else {
            val ch = targetChar
                ?: throw IllegalStateException("At least idTarget or targetChar has to be set!")
            manager.write(ch, bytes, timeoutMs)
        }
    }

    suspend fun secureWrite(
        deviceManager: MasterBleDeviceManager,
        timeoutMs: Long,
        bytes: ByteArray
    ): WriteResult {
        val manager = deviceManager.bleManager
        return if (idTarget != null) {
            manager.secureWrite(idTarget, bytes, timeoutMs)
        } else {
            val ch = targetChar
                ?: throw IllegalStateException("At least idTarget or targetChar has to be set!")
            manager.secureWrite(ch, bytes, timeoutMs)
        }
    }

}
