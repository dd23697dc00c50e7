/*
 * Opens the settings screen before each test, then checks the web dialog that each help menu item
 * shows. page() chooses a menu item and returns the dialog's WebView. The tests read the loaded
 * asset URL from its shadow, and they drive its WebViewClient directly to see which intents links
 * start. The default locale is captured when the instance is built and restored after each test,
 * because one test switches it.
 */
package ru.sylarix.ilock.users.mvp.settings

import android.content.Intent
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import host.ILockUserHost
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference

/** The help pages of the settings menu: the page's asset in the web dialog, its links to other apps, a missing page. */
@RunWith(RobolectricTestRunner::class)
class HelpPagesTest {
    private val host = ILockUserHost().grantPermissions()
    /**
     * Captured when the instance is constructed, before any test changes it, so restoreLocale can
     * put it back.
     */
    private val locale = Locale.getDefault()

    @Before
    fun openSettings() {
        PrivacyPolicyPreference(host.app).setPPConfirmed(1)
        host.launch().run(300)
        menu(R.id.menu_main_settings)
    }

    @After
    fun restoreLocale() = Locale.setDefault(locale)

    @Test
    fun helpPagesLoadTheirAssetsEnglishForAMissingLanguage() {
        assertEquals("file:///android_asset/docs/ilock_user/en/about_app/index.html", shadowOf(page(R.id.menu_main_settings_help_about_app)).lastLoadedUrl)
        Locale.setDefault(Locale.GERMAN)
        // With German as the default, the EULA still loads the English asset, so a missing
        // language falls back to English.
        assertEquals("file:///android_asset/docs/ilock_user/en/eula/index.html", shadowOf(page(R.id.menu_main_settings_help_eula)).lastLoadedUrl)
    }

    @Test
    fun linksGoToOtherApps() {
        val page = page(R.id.menu_main_visit_ikey)
        val client = shadowOf(page).webViewClient
        // Each URL scheme must start the matching action with the URL as data; the action and the
        // data are joined into one string so both are compared in a single assertion.
        for ((url, action) in listOf("mailto:info@ilock.example" to Intent.ACTION_SENDTO, "tel:+100" to Intent.ACTION_DIAL, "https://ilock.example/" to Intent.ACTION_VIEW)) {
            assertTrue(client.shouldOverrideUrlLoading(page, url))
            val intent = shadowOf(host.app).nextStartedActivity
            assertEquals(url, "${intent.action} ${intent.dataString}", "$action $url")
        }
        // An unsupported scheme is still reported as handled, but no activity starts.
        assertTrue(client.shouldOverrideUrlLoading(page, "ftp://ilock.example/"))
        assertNull(shadowOf(host.app).nextStartedActivity)
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the app's no-app toast path runs.
        shadowOf(host.app).checkActivities(true) // no app takes the link
        client.shouldOverrideUrlLoading(page, "tel:+100")
        host.run(100)
        assertEquals("No app found to call tel:+100", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aPageMissingInBothLanguagesShowsTheErrorDialog() {
        // The same missing page is opened through the fragment's manager and then through the
        // activity's manager, and both must show the same error dialog text.
        val fragment = host.activity.get().supportFragmentManager.findFragmentByTag("SettingsFragment") as SettingsFragment
        fragment.docWebDialogManager.showWebViewDialog(host.activity.get(), "no_such_page")
        assertEquals(listOf("Unable to show the page", "The page no_such_page could not be opened.", "OK"), host.texts())
        // The first error dialog is dismissed so that host.texts() reads only the second one.
        host.dialog()!!.dismiss()
        (host.activity.get() as ILockUserActivity).webDialogManager.showWebViewDialog(host.activity.get(), "no_such_page")
        assertEquals(listOf("Unable to show the page", "The page no_such_page could not be opened.", "OK"), host.texts())
    }

    private fun menu(id: Int) {
        // performIdentifierAction runs the toolbar menu item as if it had been chosen, and the 300
        // ms run lets the resulting screen or dialog appear.
        host.activity.get().findViewById<Toolbar>(R.id.ilock_toolbar).menu.performIdentifierAction(id, 0)
        host.run(300)
    }

    private fun page(id: Int): WebView {
        menu(id)
        // !! fails here if choosing the item opened no dialog.
        return host.dialog()!!.findViewById(R.id.web_wiew_dialog_web_view)
    }
}
