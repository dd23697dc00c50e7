/*
 * Records in the owning job's presenter whether a scan result found any BLE devices, then
 * republishes that flag through its nearby-devices LiveData.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector
import net.talsaren.kab.model.ScanResult

internal class NearbyDevicesCollector(private val owner: SubscribeJob): FlowCollector<ScanResult> {
    override suspend fun emit(value: ScanResult) {
        // The switch to the main thread is needed because LiveData.value may only be set there.
        withContext(Dispatchers.Main) {
            owner.presenter.devicesNearby = value.foundBleDevices.isNotEmpty()
            owner.presenter.nearbyDevicesLiveData.value = owner.presenter.devicesNearby
        }
    }
}
