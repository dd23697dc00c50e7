package ru.sylarix.ilock.users

import kotlin.jvm.internal.Ref

internal class ConnectDeviceObserverRemoval(
    private val process: OpenDoorProcess,
    private val observer: Ref.ObjectRef<OpenDoorProcess.ConnectionObserver>,
) {
    fun removeObserver() {
        // Reads observer.element at call time, so whichever observer was last assigned is removed.
        process.connectionLiveData.removeObserver(observer.element)
    }
}
