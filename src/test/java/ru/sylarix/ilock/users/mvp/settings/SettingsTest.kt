/*
 * Checks that settings values survive a new activity, and that the settings buttons start the
 * expected system screens. openSettings launches the app and chooses the settings item, then
 * returns the fragment's view. slide() moves a seek bar by dispatching a touch at the point that
 * matches a given progress. dialogButton() opens the background-restriction dialog from a row and
 * presses one of its buttons. started() drains the started intents until one has the wanted
 * action. The ActivityManager shadow's background restriction decides whether the warning rows
 * show.
 */
package ru.sylarix.ilock.users.mvp.settings

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import host.ILockUserHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference

/** Settings from the launcher intent: the controls keep their values, the buttons hand over to the system. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val host = ILockUserHost().grantPermissions()

    @Before
    fun accepted() = PrivacyPolicyPreference(host.app).setPPConfirmed(1)

    @Test
    fun settingsSurviveANewActivity() {
        var view = openSettings()
        // Both signal bars start at -90 dBm; the shown value reads as -(90 - progress), so
        // progress 30 shows -60 dBm and 20 shows -70 dBm.
        assertEquals("- 90 dBm", view.text(R.id.fs_sig_strength_value))
        assertEquals("- 90 dBm", view.text(R.id.fs_sig_strength_area_value))
        slide(view.findViewById(R.id.fs_sig_strength_seekbar), 30)
        slide(view.findViewById(R.id.fs_sig_strength_area_seekbar), 45)
        // The area bar was tapped at 45 but is held at the first bar's 30, hence -60 dBm.
        assertEquals("- 60 dBm", view.text(R.id.fs_sig_strength_area_value)) // clamped to the first bar
        slide(view.findViewById(R.id.fs_sig_strength_seekbar), 20) // pulls the area bar down with it
        view.findViewById<View>(R.id.fs_bg_switch).performClick()
        view.findViewById<View>(R.id.fs_show_about_ilock_switch).performClick()
        // Position 1 of the orientation spinner must come back as landscape after the restart.
        view.findViewById<Spinner>(R.id.fs_view_screen_orientation).setSelection(1)
        host.run(200)
        // The activity is destroyed, and the next openSettings launches a new one; every value
        // checked below has to come from what was stored.
        host.activity.pause().stop().destroy()

        view = openSettings()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.get().requestedOrientation)
        assertEquals(listOf(20, 20), listOf(R.id.fs_sig_strength_seekbar, R.id.fs_sig_strength_area_seekbar).map { view.findViewById<SeekBar>(it).progress })
        assertEquals("- 70 dBm", view.text(R.id.fs_sig_strength_area_value))
        assertEquals(listOf(true, false), listOf(R.id.fs_bg_switch, R.id.fs_show_about_ilock_switch).map { view.findViewById<SwitchCompat>(it).isChecked })
        assertEquals(1, view.findViewById<Spinner>(R.id.fs_view_screen_orientation).selectedItemPosition)
    }

    @Test
    fun buttonsOpenTheSystemSettingsAndTheHelpPage() {
        // The background restriction is switched on before launch, so the background warning row
        // is visible when settings open.
        val activityManager = shadowOf(host.app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
        activityManager.setBackgroundRestricted(true)
        val view = openSettings()
        assertEquals("Open beta b.7 v.1.1.9", view.text(R.id.fs_app_version_string))
        view.findViewById<View>(R.id.fs_notification_settings_button).performClick()
        // The notification button must target this app's package through EXTRA_APP_PACKAGE.
        assertEquals("ru.sylarix.ilock.users", started(Settings.ACTION_APP_NOTIFICATION_SETTINGS).getStringExtra(Settings.EXTRA_APP_PACKAGE))

        val row = view.findViewById<View>(R.id.fs_bg_requirement_layout)
        // The neutral button of the row's dialog opens the "bg" help page in the web dialog.
        dialogButton(row, AlertDialog.BUTTON_NEUTRAL)
        assertHelpPage("bg")
        host.dialog()!!.dismiss()
        view.findViewById<View>(R.id.fs_bg_switch).performClick() // the scanner warns only while background work is on
        host.activity.get().onBackPressed()
        host.run(300)
        // After leaving settings, the scanner's own background row opens the same dialog and the
        // same help page.
        dialogButton(host.activity.get().findViewById(R.id.fsr_bg_requirement_layout), AlertDialog.BUTTON_NEUTRAL)
        assertHelpPage("bg")
        host.dialog()!!.dismiss()

        menu(R.id.menu_main_settings)
        // The positive button must open the app's details screen, with the package as data.
        dialogButton(row, AlertDialog.BUTTON_POSITIVE)
        val request = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        assertEquals("package:ru.sylarix.ilock.users", request.dataString)
        activityManager.setBackgroundRestricted(false) // the user lifts the restriction and comes back
        // Delivering the canceled result makes the row check again; with the restriction lifted,
        // the row hides.
        shadowOf(host.activity.get()).receiveResult(request, Activity.RESULT_CANCELED, null)
        host.run(100)
        assertEquals(View.GONE, row.visibility)
    }

    /** A button of the dialog that the background warning [row] opens. */
    private fun dialogButton(row: View, button: Int) {
        // Checking visibility first makes a hidden row fail here, instead of a click that does
        // nothing.
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        (host.dialog() as AlertDialog).getButton(button).performClick()
        host.run(100)
    }

    private fun assertHelpPage(page: String) = assertEquals("file:///android_asset/docs/ilock_user/en/$page/index.html",
        shadowOf(host.dialog()!!.findViewById<WebView>(R.id.web_wiew_dialog_web_view)).lastLoadedUrl)

    private fun openSettings(): View {
        host.launch().run(300)
        menu(R.id.menu_main_settings)
        // !! fails if the fragment tag is absent, and requireView throws if the fragment has no
        // view yet.
        return host.activity.get().supportFragmentManager.findFragmentByTag("SettingsFragment")!!.requireView()
    }

    private fun menu(id: Int) {
        host.activity.get().findViewById<Toolbar>(R.id.ilock_toolbar).menu.performIdentifierAction(id, 0)
        host.run(300)
    }

    private fun started(action: String): Intent {
        host.run(100)
        // generateSequence ends at the first null, and first throws if no intent has the action;
        // the intents skipped on the way are consumed.
        return generateSequence { shadowOf(host.app).nextStartedActivity }.first { it.action == action }
    }

    /** A tap on the bar where [progress] lies. */
    private fun slide(bar: SeekBar, progress: Int) {
        // x is the left padding plus the track width scaled by progress / max; for instance a
        // 900-pixel track with no padding, a max of 90 and progress 30 gives x = 300.
        val x = bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * progress / bar.max.toFloat()
        val t = SystemClock.uptimeMillis()
        // Down and up share one timestamp and the vertical centre, which makes a tap at x rather
        // than a drag.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.height / 2f, 0))
        host.run(100)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
