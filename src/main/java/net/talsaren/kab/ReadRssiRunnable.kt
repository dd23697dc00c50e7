/*
 * Reads the remote RSSI of the connected device and resumes a suspended caller with an RSSIResult.
 * run first stores a one-shot handler in facade.onReadRSSICallback and then posts the
 * readRemoteRssi call to the main thread, so run returns before the request is actually issued.
 * Every outcome clears the handler before resuming: a reported value, a failed status, a refused
 * start or a thrown error.
 */
package net.talsaren.kab

import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.TimeoutCancellationException
import net.talsaren.kab.result.RSSIResult
import kotlin.coroutines.resume

internal class ReadRssiRunnable(private val continuation: CancellableContinuation<RSSIResult>, private val facade: GattFacadeImpl, private val timeoutMs: Long): Runnable {

    override fun run() {
        try {
            // On GATT_SUCCESS the value is stored in facade.rssi before resuming; any other status
            // resumes with RSSIError carrying that status code.
            val rssiCallback = object : GattFacadeImpl.OnReadRemoteRSSI {
                override fun onReadRemoteRssi(gatt: BluetoothGatt, rssi: Int, status: Int) {
                    facade.onReadRSSICallback = null
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        facade.rssi.value = rssi
                        continuation.resume(RSSIResult.RSSISuccess(rssi))
                    } else {
                        facade.l?.e("${facade.deviceTag()} FAILED TO READ RSSI: STATUS CODE $status")
                        continuation.resume(RSSIResult.RSSIError(status))
                    }
                }
            }

            // Set before posting, so the handler is already in place when a result can arrive.
            facade.onReadRSSICallback = rssiCallback

            facade.mainThreadHandler.post {
                // Tried once only, unlike the retry loops used for reads and MTU requests; a false
                // return means the request was not started.
                if (!facade.gatt.readRemoteRssi()) {
                    facade.onReadRSSICallback = null
                    facade.l?.e("${facade.deviceTag()} FAILED TO READ RSSI: DEVICE IS BUSY")
                    continuation.resume(RSSIResult.DeviceIsBusy)
                }
            }

        } catch (e: Throwable) {
            if (e is TimeoutCancellationException) {
                facade.onReadRSSICallback = null
                facade.l?.e("${facade.deviceTag()} FAILED TO READ RSSI: OPERATION TIMEOUT $timeoutMs")
                continuation.resume(RSSIResult.OperationTimeout(timeoutMs))
                return
            }
            facade.onReadRSSICallback = null
            facade.l?.e("${facade.deviceTag()} FAILED TO READ RSSI: OPERATION EXCEPTION", e)
            continuation.resume(RSSIResult.OperationException(e))
            e.printStackTrace()
            return
        }
    }
}
