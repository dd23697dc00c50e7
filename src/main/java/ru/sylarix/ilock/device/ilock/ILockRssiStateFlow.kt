package ru.sylarix.ilock.device.ilock

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect

/** Mirror gattFacade().rssi into [ru.sylarix.ilock.device.blemanager.BLEAbstractMasterManagerAdapter.onRSSIChanged]. */
internal suspend fun ILock.launchRssiStateFlow() {
    // Polls every 100 ms, coarser than the 10 ms used by the connection-state wait.
    while (!deviceReady()) delay(100L)
    gattFacade().rssi.collect { rssi -> manager.onRSSIChanged(rssi) }
}
