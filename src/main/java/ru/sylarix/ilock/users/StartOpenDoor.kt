package ru.sylarix.ilock.users

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun CoroutineScope.startOpenDoor(
    process: OpenDoorProcess,
    key: ByteArray,
    deviceAddress: String,
    manual: Boolean
) {
    try {
        // Scan monitoring runs as a sibling coroutine in this scope while the door routine
        // proceeds.
        launch {
            monitorScans(process)
        }
        process.openDoorRoutine(key, deviceAddress, manual)
    } catch (e: Throwable) {
        e.printStackTrace()
        // On any Throwable, the failure is reported on the main dispatcher, then the lock is
        // disconnected and isRunning cleared.
        withContext(Dispatchers.Main) { reportStartFailure(process) }
        process.masterDeviceManager.disconnectILock()
        process.isRunning.set(false)
    }
}
