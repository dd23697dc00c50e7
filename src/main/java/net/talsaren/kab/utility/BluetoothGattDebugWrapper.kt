package net.talsaren.kab.utility

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic

/**
 * Wraps a [BluetoothGatt] so that starting a read reports a code instead of a flag: 1 when the
 * read was started, 0 when the stack refused it.
 */
class BluetoothGattDebugWrapper(private val gatt: BluetoothGatt) {
    fun readCharacteristic(characteristic: BluetoothGattCharacteristic): Int =
        if (gatt.readCharacteristic(characteristic)) 1 else 0
}
