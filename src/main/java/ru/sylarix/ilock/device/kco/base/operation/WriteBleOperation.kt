/*
 * Writes a byte array to a BLE target through the device manager, with the timeout converted to
 * milliseconds. The secureWrite flag chooses between a plain write and a secure write.
 */
package ru.sylarix.ilock.device.kco.base.operation

import java.util.concurrent.TimeUnit
import net.talsaren.kab.result.WriteResult
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.kco.base.OperationCoroutine

open class WriteBleOperation(private val deviceManager: MasterBleDeviceManager, private val bytes: ByteArray, private val bleTarget: BleTarget,
                             private val secureWrite: Boolean)
    : OperationCoroutine<Boolean>() {
    override suspend fun run(timeout: Long, timeUnit: TimeUnit): Boolean {
        val result = if (!secureWrite) {
            bleTarget.write(deviceManager, timeUnit.toMillis(timeout), bytes)
        } else {
            bleTarget.secureWrite(deviceManager, timeUnit.toMillis(timeout), bytes)
        }
        result.throwException(false)
        // Only a WriteResult.WriteSuccess yields true, and any other result type gives false.
        return result is WriteResult.WriteSuccess
    }

}
