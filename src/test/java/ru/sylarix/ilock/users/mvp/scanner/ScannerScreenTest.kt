/*
 * Exercises the scanner screen that the launcher intent opens. Each test sets Bluetooth and
 * permissions on the shared host, launches, and then inspects views, texts and shadows.
 * Advertising by the host's lock fills the device list. The fragment's animation method is called
 * directly with built states. Permission results are fed back through onRequestPermissionsResult.
 * The status banner's close icon and the toolbar's event item toggle the same notification state,
 * and each change is checked through its toast.
 */
package ru.sylarix.ilock.users.mvp.scanner

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageManager
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import host.ILockUserHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference

/**
 * The scanner screen from the launcher intent: the locks nearby, the door animation, the
 * requirement rows, the permission panel and the status banner's switch.
 */
@RunWith(RobolectricTestRunner::class)
class ScannerScreenTest {

    /**
     * The policy is accepted when the host is built, so no gate dialog covers the scanner in any
     * test.
     */
    private val host = ILockUserHost().also { PrivacyPolicyPreference(it.app).setPPConfirmed(1) }

    private fun string(id: Int) = host.app.getString(id)

    /**
     * isShown is true only when the view and all of its ancestors are visible, so a hidden parent
     * also counts as hidden.
     */
    private fun shown(id: Int) = host.activity.get().findViewById<View>(id).isShown

    @After
    fun tearDown() = host.lock.stopAdvertising()

    @Test
    fun locksNearbyAreListedWithTheirCountElseTheEmptyText() {
        host.bluetooth(true).grantPermissions().launch().run(3000)
        // With nothing advertising, 3000 ms of scanning leaves the empty-results text showing.
        assertTrue(shown(R.id.fscan_results_amount_empty))

        host.lock.startAdvertising()
        // The count line is the label followed by a space and the number of locks; one lock gives
        // "<label> 1".
        val count = "${string(R.string.icommon_scanner_fragment_available_devices)} 1"
        host.await("the lock in the list") { host.texts().takeIf { count in it } }
        // The listed name starts with "iLock_" and ends with the lock address's last six
        // characters with colons removed; for a colon-separated address that is two separators
        // dropped and four hex digits kept.
        assertTrue(host.texts().any { it.startsWith("iLock_") && it.endsWith(host.lock.address.takeLast(6).replace(":", "")) })
        assertFalse(shown(R.id.fscan_results_amount_empty))
    }

    @Test
    fun anOpenedDoorLearnedLateShowsTheOpenedFrameAfterTheClosedOne() {
        host.bluetooth(true).grantPermissions().launch().run()
        val opened = OpenDoorProcess.State.RoutineTimeout(host.app, true, true)
        // The 4100 ms run lets the screen finish starting before the animation is driven by hand.
        host.run(4100)
        val scanner = host.activity.get().supportFragmentManager.findFragmentByTag("ScannerFragment") as ScannerFragment
        val bluetoothOn = IBLERequirementsLiveData.Model(BluetoothAdapter.STATE_ON)
        // A null state with Bluetooth on comes first, then the opened state; a progress of 1
        // (±0.01) means the animation ended on its last frame, not on the closed one.
        scanner.updateServiceStateAnimation(null, bluetoothOn)
        scanner.updateServiceStateAnimation(opened, bluetoothOn)
        assertEquals(1f, host.activity.get().findViewById<LottieAnimationView>(R.id.fscan_animation).progress, 0.01f)
    }

    @Test
    fun bluetoothOffShowsItsRowUntilItIsOn() {
        host.bluetooth(false).grantPermissions().launch().run()
        assertTrue(string(R.string.fscan_require_ble) in host.texts())

        // Turning Bluetooth on and running the loop hides the Bluetooth requirement row.
        host.bluetooth(true).run()
        assertFalse(shown(R.id.fsr_ble_requirement_layout))
    }

    @Test
    fun permissionPanelRequestsThePermissionsThenShowsTheList() {
        // No permissions are granted here, so the panel with the API 31+ message replaces the main
        // view.
        host.bluetooth(true).launch().run()
        assertTrue(string(R.string.perm_set_message_scanner_higher_api_31) in host.texts())
        assertFalse(shown(R.id.fscan_main_view))

        host.activity.get().findViewById<View>(R.id.fscan_permissions_provide_button).performClick()
        val request = shadowOf(host.activity.get()).lastRequestedPermission
        assertTrue(Manifest.permission.BLUETOOTH_SCAN in request.requestedPermissions)
        // The host grants the permissions before the result arrives, so the screen's own check
        // after the result also sees them as granted.
        host.grantPermissions()
        host.activity.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        host.run()
        assertTrue(shown(R.id.fscan_main_view))
        assertFalse(shown(R.id.fscan_permissions_panel))
    }

    @Test
    fun approximateLocationGrantedAndPreciseDeniedOnceOpensNoSettings() {
        host.bluetooth(true).grantPermissions().launch().run()
        val activity = host.activity.get()
        // !! fails the test at once if no controller is registered under this name.
        activity.featurePermissionControllerRegistry.controllerByName("BackgroundLocationApi30PermissionController")!!.requestPermissions(activity)
        val request = shadowOf(activity).lastRequestedPermission
        // Empties the queue of started activities so that the null check below sees only what the
        // result handler starts.
        while (shadowOf(activity).nextStartedActivity != null) Unit
        // a first denial: the system would ask again, with a rationale
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        // The results line up by position with requestedPermissions: the first is granted and the
        // second denied.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
        // A denial that the system would still ask about again must not send the user to a
        // settings screen.
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun statusBannerIsHiddenFromItsCloseIconAndShownFromTheToolbar() {
        host.bluetooth(true).grantPermissions().launch().run()
        // Closing the banner must toast the notifications-off text, hide the status view and show
        // the toolbar's event item.
        host.activity.get().findViewById<View>(R.id.fscan_process_stop_container).performClick()
        host.run()
        assertEquals(string(R.string.notifications_off), ShadowToast.getTextOfLatestToast())
        assertFalse(shown(R.id.fscan_process_status))
        assertTrue(shadowOf(host.activity.get()).optionsMenu.findItem(R.id.menu_main_event).isVisible)

        // clickMenuItem returns true only when the item was handled; afterwards the item hides
        // again and the on toast shows.
        assertTrue(shadowOf(host.activity.get()).clickMenuItem(R.id.menu_main_event))
        host.run()
        assertEquals(string(R.string.notifications_on), ShadowToast.getTextOfLatestToast())
        assertFalse(shadowOf(host.activity.get()).optionsMenu.findItem(R.id.menu_main_event).isVisible)
    }
}
