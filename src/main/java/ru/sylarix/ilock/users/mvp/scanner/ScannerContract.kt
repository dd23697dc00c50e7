/*
 * Declares the contract between the scanner screen and its presenter. The presenter scans,
 * connects to and opens devices and asks for permissions, while the view shows found devices,
 * animation state, signal strength and warnings.
 */
package ru.sylarix.ilock.users.mvp.scanner

import net.talsaren.kab.model.FoundBleDevice
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract

class ScannerContract {

    /**
     * The mutable fields let a holder change the description and the dismissed flag in place; as a
     * data class, its equality compares all three fields.
     */
    data class DeviceInfo(
        val address : String,
        var aboutDevice : String?,
        var dismissed : Boolean
    )

    interface View : ILockUserContract.View {
        fun showAvailableDevices(devices : List<FoundBleDevice>)

        fun playSearchAnimation()

        fun stopSearchAnimation()

        fun onScanPermissionsStateChanged(userNotificationMessage : String?)

        fun showNotifications(show : Boolean)

        /**
         * Both arguments default to null, so it can be called with no arguments.
         */
        fun updateProcessStatus(status : String? = null, manual : Boolean? = null)

        fun updateServiceStateAnimation(state: OpenDoorProcess.State?, requirements : IBLERequirementsLiveData.Model?)

        fun updateRSSI(rssi : Int)

        fun showDeviceStateInfo(iLockData : DeviceInfo?)

        fun updateRequirements(liveData: IBLERequirementsLiveData.Model)

        fun setBackgroundWarning(isVisible: Boolean)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun connectDevice(device: FoundBleDevice) : Boolean

        fun cancelOpen()

        fun searchDevices(search : Boolean)

        fun openWithDefaultKey(deviceAddress : String? = null)

        fun requestScanPermissions()

        fun requestBgPermissions()

        fun shouldShowNotification(): Boolean

        fun setShouldShowNotification(shouldShow : Boolean)

        fun turnOnBluetooth() : Boolean

        fun navigateToLocationSettings()

        fun disconnectDeviceIfAny()

        /**
         * Nullable, matching showDeviceStateInfo, which also accepts null.
         */
        fun getDeviceInfo() : DeviceInfo?
    }
}
