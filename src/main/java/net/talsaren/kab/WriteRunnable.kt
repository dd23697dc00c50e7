/*
 * Starts one characteristic write and reports the outcome by resuming the continuation exactly
 * once with a WriteResult. Before starting, it registers a write callback in facade.callbacks
 * under the target characteristic. The continuation is resumed either by that callback when the
 * stack reports completion, or by run itself when the write can't start. Every path that resumes
 * without a completion first removes the registration.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothStatusCodes
import android.os.Build
import kotlinx.coroutines.CancellableContinuation
import net.talsaren.kab.result.WriteResult
import net.talsaren.kab.utility.Hex
import kotlin.coroutines.resume

/**
 * Starts one characteristic write and resumes the continuation with a WriteResult, the write
 * counterpart of [ReadRunnable]: one pending operation per characteristic, a refused start is
 * retried retryGattOperationsTime times 5 ms apart, and every failure frees the callback slot.
 */
internal class WriteRunnable(
    private val continuation: CancellableContinuation<WriteResult>,
    private val facade: GattFacadeImpl,
    private val target: BluetoothGattCharacteristic,
    private val bytes: ByteArray,
    private val writeType: Int
) : Runnable {

    override fun run() {
        try {
            // An operation already waiting on this characteristic keeps its slot. The new write is
            // refused, not queued.
            if (facade.callbacks.containsKey(target)) {
                facade.l?.e("${facade.deviceTag()} WRITE ERROR : DEVICE IS BUSY (APP LAYER); CHAR ${target.uuid}")
                continuation.resume(WriteResult.OperationCallbackAlreadyExists)
                return
            }
            // The callback is registered before the write starts, so a completion that arrives as
            // soon as the stack accepts the write has a callback to find.
            facade.callbacks[target] = object : GattFacadeImpl.OnCharacteristicWrite {
                override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                    // The slot is freed before resuming, so the characteristic is already free
                    // when the caller continues.
                    facade.callbacks.remove(target)
                    continuation.resume(
                        when {
                            characteristic.uuid != target.uuid -> WriteResult.WrongCharacteristicCallback
                            status == BluetoothGatt.GATT_SUCCESS -> WriteResult.WriteSuccess
                            else -> WriteResult.WriteError(status)
                        }
                    )
                }
            }
            facade.l?.i("${facade.deviceTag()} Write ${target.uuid}: ${Hex.toPrettyHexString(bytes)}")
            // If retryGattOperationsTime is 0 or less, the loop never runs and the result is
            // DeviceIsBusy.
            var code = BUSY
            for (triesCount in 0 until facade.retryGattOperationsTime) {
                code = start()
                // On success the callback stays registered, and it resumes the continuation later.
                if (code == BluetoothStatusCodes.SUCCESS) return
                // This blocks the running thread. With 3 tries that all fail, there are 3 starts
                // and 15 ms of sleep.
                Thread.sleep(5L)
            }
            // No completion will come for a write that never started, so the slot is freed here.
            facade.callbacks.remove(target)
            facade.l?.e("${facade.deviceTag()} WRITE ERROR : NOT STARTED C = $code; CHAR ${target.uuid}")
            // From API 33 any status code other than BUSY is reported as it is. Before API 33 a
            // refusal is always BUSY.
            continuation.resume(if (code == BUSY) WriteResult.DeviceIsBusy else WriteResult.WriteInitiateFailure(code, null))
        } catch (e: Throwable) {
            // Any throw while registering, logging or starting ends here. Code 0 marks that no
            // status code exists.
            facade.callbacks.remove(target)
            facade.l?.e("${facade.deviceTag()} WRITE ERROR : WRITE INITIALIZATION ERROR C = 0; CHAR ${target.uuid}", e)
            continuation.resume(WriteResult.WriteInitiateFailure(0, e))
        }
    }

    /**
     * From API 33 the status-returning call is used. Older versions store the value and write type
     * on the characteristic object, and their boolean result is mapped to SUCCESS or BUSY.
     */
    @Suppress("DEPRECATION")
    private fun start(): Int =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            facade.gatt.writeCharacteristic(target, bytes, writeType)
        } else {
            target.writeType = writeType
            target.value = bytes
            if (facade.gatt.writeCharacteristic(target)) BluetoothStatusCodes.SUCCESS else BUSY
        }

    companion object {
        private const val BUSY = BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY
    }
}
