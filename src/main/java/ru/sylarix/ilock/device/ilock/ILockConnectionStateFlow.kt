package ru.sylarix.ilock.device.ilock

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext
import net.talsaren.kab.model.BleConnectionState

/** Mirror gattFacade().deviceState into manager callbacks (unknown states are reported with error code 1478). */
internal suspend fun ILock.launchConnectionStateFlow(device: Device) {
    // Polls every 10 ms and starts collecting only once deviceReady() returns true; delay keeps
    // this wait cancellable.
    while (!deviceReady()) delay(10L)

    // collect suspends for as long as deviceState keeps emitting, so this call occupies the
    // launching coroutine for the whole connection.
    gattFacade().deviceState.collect { macState ->
        withContext(NonCancellable + Dispatchers.Main) {
            // Each state is handled on Main inside NonCancellable, so a callback pair started here
            // is completed even if the collector is cancelled mid-dispatch.
            when (macState.bleConnectionState) {
                BleConnectionState.Started -> {
                    manager.onStateChanged(1, device)
                    l?.d("State changed: DEVICE ATTACHED")
                }
                BleConnectionState.Disconnected -> {
                    manager.onStateChanged(5, device)
                    l?.d("State changed: DEVICE DISCONNECTED")
                }
                BleConnectionState.Connecting -> {
                    manager.onStateChanged(2, device)
                    l?.d("State changed: DEVICE CONNECTING")
                }
                BleConnectionState.Connected -> {
                    manager.onStateChanged(3, device)
                    l?.d("State changed: DEVICE CONNECTED")
                }
                BleConnectionState.ServicesDiscoveryStarted -> {
                    manager.onStateChanged(
                        7,
                        device,
                    )
                    l?.d("State changed: DEVICE CONNECTED (ACQUIRING SERVICES)")
                }
                BleConnectionState.Disconnecting -> {
                    manager.onStateChanged(4, device)
                    l?.d("State changed: DEVICE DISCONNECTING")
                }
                is BleConnectionState.UnknownState -> {
                    // Error states always report onConnectionError before onStateChanged(13);
                    // UnknownState carries no status, so the fixed code 1478 stands in.
                    manager.onConnectionError(13, device, 1478)
                    manager.onStateChanged(13, device)
                    l?.e("State changed: UNKNOWN STATE")
                }
                is BleConnectionState.ConnectionStateError -> {
                    // The status from the state object is passed through unchanged as the error
                    // code.
                    manager.onConnectionError(
                        13,
                        device,
                        (macState.bleConnectionState as BleConnectionState.ConnectionStateError).status,
                    )
                    manager.onStateChanged(13, device)
                    l?.e("State changed: BLE MANAGER ERROR (CONNECTION ERROR)")
                }
                is BleConnectionState.ServicesDiscoveryError -> {
                    manager.onConnectionError(
                        13,
                        device,
                        (macState.bleConnectionState as BleConnectionState.ServicesDiscoveryError).status,
                    )
                    manager.onStateChanged(13, device)
                    l?.e("State changed: BLE MANAGER ERROR (SERVICE DISCOVERY ERROR)")
                }
                is BleConnectionState.ConnectionStateTimeout -> {
                    manager.onConnectionError(
                        13,
                        device,
                        (macState.bleConnectionState as BleConnectionState.ConnectionStateTimeout).status,
                    )
                    manager.onStateChanged(13, device)
                    l?.e("State changed: BLE MANAGER ERROR (CONNECTION STAGE TIMEOUT)")
                }
                is BleConnectionState.ServicesDiscoveryTimeout -> {
                    manager.onConnectionError(
                        13,
                        device,
                        (macState.bleConnectionState as BleConnectionState.ServicesDiscoveryTimeout).status,
                    )
                    manager.onStateChanged(13, device)
                    l?.e("State changed: BLE MANAGER ERROR (SERVICE DISCOVERY TIMEOUT)")
                }
                // ServicesDiscovered and ConnectionReady both report state 8; only ConnectionReady
                // registers the device.
                BleConnectionState.ServicesDiscovered -> {
                    manager.onStateChanged(
                        8,
                        device,
                    )
                    l?.d("Stated changed: SERVICES DISCOVERED")
                }
                is BleConnectionState.ConnectionReady -> {
                    l?.d("Stated changed: DEVICE READY")
                    manager.onStateChanged(
                        8,
                        device,
                    )
                    // The receiver ILock is handed to the manager only after ConnectionReady,
                    // never on earlier states.
                    manager.setDevice(this@launchConnectionStateFlow)
                }
            }
        }
    }
}
