package net.talsaren.kab.model

/**
 * One device seen by the scanner: its advertised name, address, last signal strength and the time
 * (System.currentTimeMillis) it was last seen. [id] is the address read as a number, so it stays
 * the same for one device.
 */
data class FoundBleDevice(
    val name: String?,
    val address: String,
    val rssi: Int,
    val timestamp: Long,
    val id: Long = address.filter { it != ':' }.toLongOrNull(16) ?: address.hashCode().toLong()
)
