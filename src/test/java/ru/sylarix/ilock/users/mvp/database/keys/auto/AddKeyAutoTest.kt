/*
 * Drives the automatic key-adding flow from the key list to the stored key, under Robolectric.
 * Each test reaches the add screen's auto option through open(). openAndStart() first makes the
 * host's lock advertise, then waits for the start button to be enabled and shown. The host is
 * built with Bluetooth on and permissions granted, and its lock stops advertising after every
 * test. shows() and startButton() poll through host.await instead of asserting once, because the
 * screens change only as host.run advances time.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Button
import host.ILockUserHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.URIUtils

/** J10: key list -> add -> "get code from lock" -> start, against the stand-in lock. */
@RunWith(RobolectricTestRunner::class)
class AddKeyAutoTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets its own host and
     * no lock state carries over.
     */
    private val host = ILockUserHost().bluetooth(true).grantPermissions()

    @After
    fun tearDown() = host.lock.stopAdvertising()

    @Test
    fun keyPresentedThreeTimesIsReadAndSaved() {
        val start = openAndStart()
        start.performClick()
        // The three prompts must appear in this order, and each one must show before the key is
        // presented again; the 300 ms run lets the screen settle first.
        listOf(R.string.add_k_auto_s8_r1, R.string.add_k_auto_s8_r2, R.string.add_k_auto_s8_r3).forEach {
            shows(text(it))
            host.run(300).lock.presentKey() // the user reads the prompt, then holds the key to the reader
        }
        // The {0} placeholder of the success pattern is filled with the code as the screen prints
        // it, so the text is compared after substitution.
        shows(text(R.string.add_k_auto_s8_key_received_and_saved_pattern).replace("{0}", "01 23 45 67 89 AB CD EF"))
        assertEquals(View.VISIBLE, host.activity.get().findViewById<View>(R.id.fau_a_edit).visibility)

        // findAll gives untyped rows, so each one is cast to KeyModel; exactly one row must exist
        // after a single read.
        val keys = (host.app.database.getMapper(KeyModel::class.java) as KeyMapper).findAll().map { it as KeyModel }
        assertEquals(1, keys.size)
        // contentEquals compares the bytes, not the array references, against the code the lock
        // offered.
        assertTrue(keys[0].code.contentEquals(host.lock.offeredKey))
        assertEquals(text(R.string.add_k_auto_default_name), keys[0].name)
    }

    @Test
    fun refusedRequestShowsTheRestriction() {
        // The lock refuses the code request, so the screen must show the restriction text instead
        // of the first prompt.
        host.lock.refuseCode = true
        openAndStart().performClick()
        shows(text(R.string.add_k_auto_s7_code_receive_restriction))
    }

    @Test
    fun aKeyLinkAfterARestartStillStopsTheRead() {
        openAndStart()
        // The activity is recreated before the click, so startButton() has to find the button
        // again on the new instance.
        host.activity.recreate()
        startButton().performClick()
        shows(text(R.string.add_k_auto_s8_r1))
        val link = URIUtils().generateShareKeyLink(KeyModel().apply { name = "Garage"; code = ByteArray(8); isActive = false }.generateAppLink())
        // The link arrives while the read waits for its first presentation; the three
        // presentations that follow must not end in a saved key.
        host.activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        repeat(3) { host.run(1000).lock.presentKey() }
        host.run(2000)
        // An empty table after 3 × 1000 ms plus 2000 ms shows that the read stopped and nothing
        // was saved.
        assertEquals(emptyList<Any>(), (host.app.database.getMapper(KeyModel::class.java) as KeyMapper).findAll())
    }

    @Test
    fun noLockNearbyKeepsStartDisabled() {
        // No lock advertises here, so the option shows its disabled text instead of the default
        // description.
        open(R.string.add_key_auto_disabled)
        shows(text(R.string.add_k_auto_no_devices_nearby))
        assertFalse(host.activity.get().findViewById<Button>(R.id.fau_ns_start).isEnabled)
    }

    /** The add screen shows the auto option's text [option] before the option is tapped. */
    private fun open(option: Int = R.string.add_key_auto_description) {
        // Marking the policy accepted keeps its dialog from covering the menus.
        PrivacyPolicyPreference(host.app).setPPConfirmed(1)
        host.launch().run(1000)
        // The menu items are clicked in order, keys and then add, with a 300 ms run after each so
        // the next menu exists.
        listOf(R.id.menu_main_keys, R.id.menu_keys_add).forEach {
            shadowOf(host.activity.get()).clickMenuItem(it)
            host.run(300)
        }
        shows(text(option))
        host.activity.get().findViewById<View>(R.id.add_key_auto_container).performClick()
        host.run(300)
    }

    private fun openAndStart(): Button {
        host.lock.startAdvertising()
        open()
        return startButton()
    }

    private fun startButton(): Button {
        // The lambda returns null until the button is both enabled and shown, and await keeps
        // polling until then.
        return host.await("the start button enabled") {
            host.activity.get().findViewById<Button>(R.id.fau_ns_start).takeIf { it.isEnabled && it.isShown }
        }
    }

    private fun text(id: Int) = host.app.getString(id)

    /**
     * true.takeIf yields null until the text appears among the host's texts, so await keeps
     * retrying under that label.
     */
    private fun shows(text: String) = host.await(text) { true.takeIf { text in host.texts() } }
}
