/*
 * Checks the privacy-policy gate across launches, and checks how key links delivered by intent are
 * routed. The first test launches twice without accepting the policy. It expects a single gate
 * dialog, and it expects that back press leaves the dialog in place. After the user accepts, no
 * later launch shows the dialog again. The second test opens the app from one key link, then
 * delivers another link through newIntent, and expects only the second key's name on screen.
 */
package ru.sylarix.ilock.users.mvp.main

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import host.ILockUserHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.URIUtils

/**
 * The privacy policy shows at every start until accepted, once at a time, and never after accepting;
 * a key link that comes while the edit screen shows opens its own key.
 */
@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyGateTest {
    private val host = ILockUserHost().grantPermissions()

    @Test
    fun theGateShowsUntilAcceptedAndNotAfter() {
        host.launch().run(300)
        // The first launch's dialog is destroyed with its activity, and ShadowDialog.reset clears
        // the record so the count below covers only the second launch.
        host.activity.pause().stop().destroy()
        ShadowDialog.reset()
        host.launch().run(300)
        // A pause and resume must not stack a second gate: exactly one dialog may have been shown.
        host.activity.pause().resume()
        host.run(300)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        val gate = host.dialog()!!
        assertEquals("file:///android_asset/docs/ilock_user/en/privacy_policy/index.html",
            shadowOf(gate.findViewById<WebView>(R.id.web_wiew_dialog_web_view)).lastLoadedUrl)
        // Back press must not close the gate, so the only text left is its accept button.
        gate.onBackPressed()
        assertEquals(listOf("Accept and continue"), host.texts())

        // After acceptance the dialog is gone and shouldShowPP(1) turns false, so a further resume
        // and a full relaunch both stay without it.
        gate.findViewById<View>(R.id.web_view_dialog_button).performClick()
        assertNull(host.dialog())
        assertFalse(PrivacyPolicyPreference(host.app).shouldShowPP(1))
        host.activity.pause().resume()
        host.activity.pause().stop().destroy()
        host.launch().run(300)
        assertNull(host.dialog())
    }

    @Test
    fun aSecondKeyLinkOpensItsKeyOverTheEditScreen() {
        // The policy is accepted up front so that both link launches reach the key screens
        // directly.
        PrivacyPolicyPreference(host.app).setPPConfirmed(1)
        host.launch(link("Garage")).run()
        host.activity.newIntent(link("Cellar"))
        // Only the second link's key may remain on screen: "Cellar" shows and "Garage" no longer
        // does.
        host.run()
        assertTrue("Cellar" in host.texts())
        assertFalse("Garage" in host.texts())
    }

    /**
     * Wraps a share link for a named inactive key in an ACTION_VIEW intent, the same way a link
     * from outside would arrive.
     */
    private fun link(name: String) = Intent(Intent.ACTION_VIEW, Uri.parse(URIUtils().generateShareKeyLink(
        KeyModel().apply { this.name = name; code = ByteArray(8); isActive = false }.generateAppLink())))
}
