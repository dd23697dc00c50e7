package ru.sylarix.ilock.users

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow

import ru.sylarix.ilock.util.CoroutineLauncher

class WaitWhileDeviceGoneSubscription(
    private val process: OpenDoorProcess,
    private val deviceName: String,
    private val deviceAddress: String,
    private val lastReceivedTimestamp: AtomicLong,
    jobId: String
) :
    OpenDoorProcess.ScannerSubscription(jobId) {

    // Coroutine launcher
    val cLauncher = CoroutineLauncher()

    override fun subscribe() {
        super.subscribe()

        cLauncher.start()
            .launch {
                val resultChannel = process.masterDeviceManager.scannerResultsChannel

                try {
                    // receiveAsFlow delivers each scan result to one collector only, so results
                    // taken here are not seen by other receivers.
                    resultChannel.receiveAsFlow()
                        .map(process.deviceEmmitFilter::map).collect {

                            // New results found. Let's scan it for required device
                            val foundScanResult = it.foundBleDevices.find { bleDevice ->
                                bleDevice.name == deviceName && bleDevice.address.equals(
                                    deviceAddress,
                                    ignoreCase = true
                                )
                            }

                            // Do required updates
                            if (foundScanResult != null) {
                                // A match needs the same name and a case-insensitive address
                                // match; it marks the device as still present.
                                lastReceivedTimestamp.set(System.currentTimeMillis())
                            }
                        }
                } catch (cE: CancellationException) {
                    // The channel is cancelled on every exit path; NonCancellable lets this step
                    // run while the coroutine is being cancelled.
                    withContext(NonCancellable) {
                        resultChannel.cancel()
                    }
                    // Cancellation ends the coroutine normally rather than propagating.
                    return@launch
                } catch (t: Throwable) {
                    withContext(NonCancellable) {
                        resultChannel.cancel()
                    }
                    // Other failures are rethrown after the channel is cancelled.
                    throw t
                }

                withContext(NonCancellable) {
                    resultChannel.cancel()
                }
            }
    }

    override fun unsubscribe() {
        super.unsubscribe()

        cLauncher.stop()
    }

    override fun deviceFound(device: String) {
        super.deviceFound(device)

        // A direct find also counts as the device being present.
        lastReceivedTimestamp.set(System.currentTimeMillis())
    }
}
