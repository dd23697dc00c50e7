package ru.sylarix.ilock.users

import kotlin.coroutines.resume

import kotlinx.coroutines.CancellableContinuation
import ru.sylarix.ilock.util.CoroutineLauncher

class WaitForAvailableDeviceSubscription(
    private val continuation: CancellableContinuation<String>,
    jobId: String,
    private val process: OpenDoorProcess,
    private val manual: Boolean,
    private val deviceName: String
) :
    OpenDoorProcess.ScannerSubscription(jobId) {

    // Coroutine launcher
    val cLauncher = CoroutineLauncher()

    override fun subscribe() {
        super.subscribe()

        cLauncher.start().launch(AvailableDeviceWaitAction(this))
    }

    override fun unsubscribe() {
        super.unsubscribe()

        // Stops the wait action launched in subscribe.
        cLauncher.stop()
    }

    override fun deviceFound(device: String) {
        super.deviceFound(device)

        // Only the first found device resumes the caller; resuming an already-resumed continuation
        // throws, and a cancelled one no longer needs a value.
        if (continuation.isActive) {
            continuation.resume(device)
        }
    }
}
