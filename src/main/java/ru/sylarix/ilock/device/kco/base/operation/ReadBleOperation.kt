/*
 * Reads bytes from a BLE target through the device manager, choosing a plain or secure read, and
 * converts the caller's timeout to milliseconds for that read.
 */
package ru.sylarix.ilock.device.kco.base.operation

import java.util.concurrent.TimeUnit
import net.talsaren.kab.result.ReadResult
import ru.sylarix.ilock.device.blemanager.MasterBleDeviceManager
import ru.sylarix.ilock.device.kco.base.OperationCoroutine

open class ReadBleOperation(
    private val deviceManager: MasterBleDeviceManager,
    private val bleTarget: BleTarget,
    private val secureRead : Boolean
) : OperationCoroutine<ByteArray>() {

    override suspend fun run(
        timeout: Long,
        timeUnit: TimeUnit
    ): ByteArray {
        val jobTimeout = timeUnit.toMillis(timeout)
        // Both branches pass the same millisecond timeout and manager; only secureRead decides
        // which BleTarget call runs.
        val result = if (!secureRead) {
            bleTarget.read(
                timeoutMs = jobTimeout,
                deviceManager = deviceManager
            )
        } else {
            bleTarget.secureRead(
                timeoutMs = jobTimeout,
                deviceManager = deviceManager
            )
        }

        result.throwException(raiseErrorResult = false)
        // If result is not a ReadSuccess at this point, this cast throws ClassCastException.
        return (result as ReadResult.ReadSuccess).bytes
    }
}
