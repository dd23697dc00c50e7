package net.talsaren.kab.model

/**
 * Stages of a GATT connection, from the start of a connection to its end. The error and timeout
 * stages carry the GATT status that ended the connection.
 */
sealed class BleConnectionState {
    object Started : BleConnectionState()
    object Connecting : BleConnectionState()
    object Connected : BleConnectionState()
    object ServicesDiscoveryStarted : BleConnectionState()
    object ServicesDiscovered : BleConnectionState()
    /** Set up and [net.talsaren.kab.AbstractBleDevice.onReady] passed: the device can be used. */
    object ConnectionReady : BleConnectionState()
    object Disconnecting : BleConnectionState()
    object Disconnected : BleConnectionState()
    object UnknownState : BleConnectionState()
    data class ConnectionStateError(val status: Int, val error: Int) : BleConnectionState()
    data class ServicesDiscoveryError(val status: Int) : BleConnectionState()
    data class ConnectionStateTimeout(val status: Int) : BleConnectionState()
    data class ServicesDiscoveryTimeout(val status: Int) : BleConnectionState()
}
