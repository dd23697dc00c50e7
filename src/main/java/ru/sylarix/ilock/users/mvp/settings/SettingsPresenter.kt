/*
 * Connects a settings screen to a set of stored preferences and to a background-work permission
 * controller. attach must be called first: it stores the view and injects every preference field.
 * subscribe fills the view from the preferences, using defaults where a value is null, starts
 * observing the permission state, and then turns saving on. From then on, the save and
 * setOrientation callbacks write view changes back to the preferences. unsubscribe stops the
 * observation and turns saving off again.
 */
package ru.sylarix.ilock.users.mvp.settings

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import ru.sylarix.ilock.users.preference.AutoConnectSignalStrengthLiveDataPreference
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference
import ru.sylarix.ilock.users.preference.SignalStrengthSeekLiveDataPreference
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.util.extension.ActivityExtensions
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry
import ru.sylarix.ilock.util.permissions.IFeaturePermissionController

class SettingsPresenter : SettingsContract.Presenter {

    @Inject
    lateinit var screenOrientationLiveDataPreference: ScreenOrientationLiveDataPreference

    @Inject
    lateinit var autoConnectSignalStrengthLiveDataPreference: AutoConnectSignalStrengthLiveDataPreference

    @Inject
    lateinit var showInfoAboutDeviceLiveDataPreference: ShowAboutDeviceLiveDataPreference

    @Inject
    lateinit var workInBackgroundLiveDataPreference: WorkInBackgroundLiveDataPreference

    @Inject
    lateinit var signalStrengthLiveDataPreference: SignalStrengthSeekLiveDataPreference

    @Inject
    lateinit var featurePermissionControllerRegistry: FeaturePermissionControllerRegistry

    // Set only after the view has been filled, so that its initial callbacks are not saved back.
    private val updateFromView = AtomicBoolean(false)

    private lateinit var view: SettingsContract.View

    override fun requestBgPermissions() {
        // The registry may return null, and then nothing is requested. requireNotNull throws if
        // the view has no activity.
        featurePermissionControllerRegistry.controllerByName("WorkInBackgroundPermissionController")
            ?.requestPermissions(requireNotNull(view.activity()))
    }

    override fun saveRssi(rssi: Int) {
        if (updateFromView.get()) {
            autoConnectSignalStrengthLiveDataPreference.value = rssi
        }
    }

    override fun saveAreaRssi(rssi: Int) {
        if (updateFromView.get()) {
            signalStrengthLiveDataPreference.value = rssi
        }
    }

    override fun saveWorkInBG(workInBackground: Boolean) {
        if (updateFromView.get()) {
            workInBackgroundLiveDataPreference.value = workInBackground
        }
    }

    override fun saveShowInfoAboutILock(showInfo: Boolean) {
        if (updateFromView.get()) {
            showInfoAboutDeviceLiveDataPreference.value = showInfo
        }
    }

    override fun setOrientation(value: Int) {
        if (!updateFromView.get()) {
            return
        }
        // Only 0 and 1 are accepted. Any other value shows a short message and leaves the
        // preference unchanged.
        if (value == 0 || value == 1) {
            val preferenceValue = screenOrientationLiveDataPreference.value
            // The preference is written only when the value differs, so picking the current
            // orientation again assigns nothing.
            if (preferenceValue == null || preferenceValue != value) {
                screenOrientationLiveDataPreference.value = value
            }
        } else {
            with(ActivityExtensions) {
                view.activity().shortMessage("Wrong screen orientation provided!")
            }
        }
    }

    override fun subscribe() {
        // The flag is cleared before the view is filled, so the setters below cannot save while
        // they echo values back.
        updateFromView.set(false)
        val featurePermissionController: IFeaturePermissionController? =
            featurePermissionControllerRegistry.controllerByName("WorkInBackgroundPermissionController")
        featurePermissionController?.updatePermissionInfo()

        // Default values for null preferences: -90 for both RSSI values, false for background
        // work, 0 for orientation and true for showing device info.
        val initialRssi = autoConnectSignalStrengthLiveDataPreference.value ?: -90
        view.setRSSIValue(initialRssi)

        val bgInit = workInBackgroundLiveDataPreference.value ?: false
        view.setWorkInBackground(bgInit)

        val orientation = screenOrientationLiveDataPreference.value ?: 0
        view.setOrientation(orientation)

        val showInfo = showInfoAboutDeviceLiveDataPreference.value ?: true
        view.setShowInfoAboutILock(showInfo)

        val signalStrengthValue = signalStrengthLiveDataPreference.value ?: -90
        view.setAreaRssi(signalStrengthValue)

        featurePermissionController?.apply {
            // This cast throws if the view is not a LifecycleOwner. The warning is shown while the
            // permission value is false.
            providePermissionLiveData().observe(view as LifecycleOwner, Observer {
                view.setBackgroundWarning(!it)
            })
        }

        updateFromView.set(true)
    }

    override fun unsubscribe() {
        // This removes every observer that the view registered on that live data, not only the one
        // added in subscribe.
        featurePermissionControllerRegistry.controllerByName("WorkInBackgroundPermissionController")?.providePermissionLiveData()?.removeObservers(view as LifecycleOwner)
        updateFromView.set(false)
    }

    /**
     * The view and all injected fields are lateinit, so calling any other method before attach
     * throws. The !! throws if the view returns no application.
     */
    override infix fun attach(view: SettingsContract.View): SettingsPresenter {
        this.view = view
        view.getILockApplication()!!.iLockUsrComponent().inject(this)
        return this
    }

    // Shifts between the negative RSSI value and its non-negative representation.
    override fun fromPositiveRSSI(value: Int): Int {
        // For example, a stored 37 becomes 37 - 127 = -90, and fromNegativeRSSI(-90) gives back
        // 37.
        return value - 127
    }

    override fun fromNegativeRSSI(value: Int): Int {
        return value + 127
    }
}
