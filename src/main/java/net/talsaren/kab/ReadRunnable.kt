/*
 * Reads one GATT characteristic and resumes a suspended caller with a ReadResult. run registers a
 * handler in facade.callbacks keyed by the target characteristic, then starts the read either
 * directly on facade.gatt with retries or through facade.gattWrapper when one is set. The handler,
 * when invoked, removes its own entry and maps the status and value into a ReadResult. Only one
 * pending read per characteristic is allowed: a second request for the same target is refused
 * while an entry exists. Each failure path removes the entry so that later reads of that
 * characteristic are not blocked.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import net.talsaren.kab.result.ReadResult
import net.talsaren.kab.utility.BluetoothGattDebugWrapper
import net.talsaren.kab.utility.Hex
import kotlin.coroutines.resume

internal class ReadRunnable(private val continuation: CancellableContinuation<ReadResult>, private val facade: GattFacadeImpl, private val target: BluetoothGattCharacteristic, private val timeoutMs: Long): Runnable {

    override fun run() {
        try {
            val gattCallback = object : GattFacadeImpl.OnCharacteristicRead {
                override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    // Removed before the UUID check, so even a callback for a different
                    // characteristic frees the slot for this target.
                    facade.callbacks.remove(target)
                    if (target.uuid == characteristic.uuid) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            val value = characteristic.value
                            // A successful read with a null or empty value still counts as success
                            // and resumes with an empty array rather than an error.
                            if (value != null && value.isNotEmpty()) {
                                facade.l?.i("${facade.deviceTag()} Read ${characteristic.uuid}: ${Hex.toPrettyHexString(value)}")
                                continuation.resume(ReadResult.ReadSuccess(value))
                            } else {
                                facade.l?.w("${facade.deviceTag()} Read ${characteristic.uuid} result is null or empty")
                                continuation.resume(ReadResult.ReadSuccess(byteArrayOf()))
                            }
                        } else {
                            facade.l?.e("${facade.deviceTag()} READ ERROR : STATUS CODE $status; CHAR ${target.uuid}")
                            continuation.resume(ReadResult.ReadError(status))
                        }
                    } else {
                        facade.l?.e("${facade.deviceTag()} READ ERROR : WRONG CALLBACK; CHAR ${target.uuid}")
                        continuation.resume(ReadResult.WrongCharacteristicCallback)
                    }
                }
            }

            // Returns early without overwriting the existing handler, which still belongs to the
            // read already in flight.
            facade.callbacks[target]?.let {
                facade.l?.e("${facade.deviceTag()} READ ERROR : DEVICE IS BUSY (APP LAYER); CHAR ${target.uuid}")
                continuation.resume(ReadResult.OperationCallbackAlreadyExists)
                return
            }

            facade.callbacks[target] = gattCallback

            val gattWrapper: BluetoothGattDebugWrapper? = facade.gattWrapper
            if (gattWrapper == null) {
                // Up to retryGattOperationsTime attempts with 5 ms pauses; for example with 3,
                // attempts 0 and 1 may fail and retry, and a third failure (triesCount + 1 == 3)
                // resumes with DeviceIsBusy. The first accepted attempt breaks out and leaves the
                // handler waiting for the result.
                for (triesCount in 0 until facade.retryGattOperationsTime) {
                    if (!facade.gatt.readCharacteristic(target)) {
                        if (triesCount + 1 == facade.retryGattOperationsTime) {
                            facade.callbacks.remove(target)
                            facade.l?.e("${facade.deviceTag()} READ ERROR : DEVICE IS BUSY; CHAR ${target.uuid}")
                            continuation.resume(ReadResult.DeviceIsBusy)

                            return
                        }
                        facade.l?.w("${facade.deviceTag()} READ ERROR : DEVICE IS BUSY; CHAR ${target.uuid}, NEXT TRY")
                        Thread.sleep(5L)
                    } else {
                        break
                    }
                }
            } else {
                try {
                    gattWrapper.readCharacteristic(target).also {
                        // Any code other than 1 means the read was not started
                        if (it != 1) {
                            facade.callbacks.remove(target)
                            facade.l?.e("${facade.deviceTag()} READ ERROR : READ INITIALIZATION ERROR C = $it; CHAR ${target.uuid}")
                            continuation.resume(ReadResult.ReadInitiateFailure(it, null))
                        }
                    }
                } catch (e: Throwable) {
                    // A thrown error while starting the read is reported with code 0 alongside the
                    // exception.
                    facade.callbacks.remove(target)
                    facade.l?.e("${facade.deviceTag()} READ ERROR : READ INITIALIZATION ERROR C = 0; CHAR ${target.uuid}", e)
                    continuation.resume(ReadResult.ReadInitiateFailure(0, e))
                }
            }
        } catch (e: Throwable) {
            // A TimeoutCancellationException resumes with OperationTimeout carrying timeoutMs; any
            // other throwable resumes with OperationException.
            if (e is TimeoutCancellationException) {
                facade.callbacks.remove(target)
                facade.l?.e("${facade.deviceTag()} READ ERROR: OPERATION TIMEOUT $timeoutMs; CHAR ${target.uuid}")
                continuation.resume(ReadResult.OperationTimeout(timeoutMs))
                return
            }
            facade.callbacks.remove(target)
            facade.l?.e("${facade.deviceTag()} READ ERROR: OPERATION EXCEPTION; CHAR ${target.uuid}", e)
            continuation.resume(ReadResult.OperationException(e))
            return
        }
    }
}
