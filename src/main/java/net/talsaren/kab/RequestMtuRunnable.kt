/*
 * Asks the connected device for a new ATT MTU and resumes a suspended caller with an MTUResult.
 * run validates the requested size, stores a one-shot handler in facade.mtuCallback, then calls
 * requestMtu with the same retry scheme used for characteristic reads. The handler clears itself
 * and, on success, records the negotiated MTU in facade.mtuFlow before resuming.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import net.talsaren.kab.result.MTUResult
import kotlin.coroutines.resume

internal class RequestMtuRunnable(private val continuation: CancellableContinuation<MTUResult>, private val facade: GattFacadeImpl, private val desiredMtu: Int, private val timeoutMs: Long):
    Runnable {

    override fun run() {
        try {
            // Accepts 23 through 517 inclusive; a value such as 20 makes require throw
            // IllegalArgumentException, which the outer catch turns into OperationException.
            require(23 <= desiredMtu && 517 >= desiredMtu)

            facade.mtuCallback = object : GattFacadeImpl.OnMTUChanged {
                override fun onMTUChanged(gatt: BluetoothGatt, mtu: Int, status: Int) {
                    facade.mtuCallback = null

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Stores the mtu the callback reports, which can differ from desiredMtu.
                        facade.mtuFlow.value = mtu
                        facade.l?.i("${facade.deviceTag()} MTU callback invoked (value $mtu)")
                        continuation.resume(MTUResult.MTUSuccess(mtu))
                    } else {
                        facade.l?.e("${facade.deviceTag()} MTU ERROR : STATUS CODE $status")
                        continuation.resume(MTUResult.MTUError(status))
                    }
                }
            }

            // Each refused call is retried after 5 ms; only when the last of
            // retryGattOperationsTime attempts fails is the handler cleared and DeviceIsBusy
            // returned.
            for (triesCount in 0 until facade.retryGattOperationsTime) {
                if (!facade.gatt.requestMtu(desiredMtu)) {
                    if (triesCount + 1 == facade.retryGattOperationsTime) {
                        facade.mtuCallback = null
                        facade.l?.e("${facade.deviceTag()} MTU ERROR : DEVICE IS BUSY")
                        continuation.resume(MTUResult.DeviceIsBusy)
                        return
                    }
                    facade.l?.w("${facade.deviceTag()} MTU ERROR : DEVICE IS BUSY, NEXT TRY")
                    Thread.sleep(5L)
                } else {
                    break
                }
            }
        } catch (e: Throwable) {
            if (e is TimeoutCancellationException) {
                facade.mtuCallback = null
                facade.l?.e("${facade.deviceTag()} FAILED TO EXECUTE MTU REQUEST: OPERATION TIMEOUT $timeoutMs")
                continuation.resume(MTUResult.OperationTimeout(timeoutMs))
                return
            }
            facade.mtuCallback = null
            facade.l?.e("${facade.deviceTag()} FAILED TO EXECUTE MTU REQUEST: OPERATION EXCEPTION", e)
            continuation.resume(MTUResult.OperationException(e))
            return
        }
    }
}
