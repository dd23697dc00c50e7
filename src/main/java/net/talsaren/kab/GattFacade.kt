package net.talsaren.kab

import android.bluetooth.BluetoothGattCharacteristic
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.flow.StateFlow
import net.talsaren.kab.model.BleConnection
import net.talsaren.kab.model.TargetCharacteristic
import net.talsaren.kab.result.MTUResult
import net.talsaren.kab.result.WriteResult

/**
 * Direct access to the GATT link of an [AbstractBleDevice], usable from
 * [AbstractBleDevice.onReady] on. Operations run one at a time.
 */
interface GattFacade {
    /** The connection stage; the instance is a MutableStateFlow. */
    val deviceState: StateFlow<BleConnection>

    /** Last remote RSSI read. */
    val rssi: StateFlow<Int>

    /** Raw notifications and indications, with the characteristic they came from. */
    val notificationChannel: BroadcastChannel<Pair<BluetoothGattCharacteristic, ByteArray>>

    suspend fun requestMTU(mtu: Int, timeout: Long, unit: TimeUnit): MTUResult

    suspend fun write(target: TargetCharacteristic, bytes: ByteArray, timeout: Long, unit: TimeUnit): WriteResult
}
