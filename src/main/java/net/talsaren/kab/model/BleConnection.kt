package net.talsaren.kab.model

/**
 * Data transfer object describes GATT connection state
 *
 * @param deviceUid device ble device physical address
 * @param deviceName device marketing name
 * @param bleConnectionState current ble GATT connection state
 * @param requiredServicesSupported are all necessary services supported
 */
data class BleConnection(
    val deviceUid: String,
    val deviceName: String,
    val bleConnectionState: BleConnectionState = BleConnectionState.Started,
    val requiredServicesSupported: Boolean = false,
)
