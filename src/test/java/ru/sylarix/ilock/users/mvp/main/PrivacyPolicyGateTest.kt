package ru.sylarix.ilock.users.mvp.main

import android.view.View
import android.webkit.WebView
import host.ILockUserHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference

/** The privacy policy shows at every start until accepted, once at a time, and never after accepting. */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyGateTest {
    private val host = ILockUserHost().grantPermissions()

    @Test
    fun theGateShowsUntilAcceptedAndNotAfter() {
        host.launch().run(300)
        host.activity.pause().stop().destroy()
        ShadowDialog.reset()
        host.launch().run(300)
        host.activity.pause().resume()
        host.run(300)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val gate = host.dialog()!!
        assertEquals("file:///android_asset/docs/ilock_user/en/privacy_policy/index.html",
            shadowOf(gate.findViewById<WebView>(R.id.web_wiew_dialog_web_view)).lastLoadedUrl)
        gate.onBackPressed()
        assertEquals(listOf("Accept and continue"), host.texts())

        gate.findViewById<View>(R.id.web_view_dialog_button).performClick()
        assertNull(host.dialog())
        assertFalse(PrivacyPolicyPreference(host.app).shouldShowPP(1))
        host.activity.pause().resume()
        host.activity.pause().stop().destroy()
        host.launch().run(300)
        assertNull(host.dialog())
    }
}
