/*
 * Drives the launched user app against a simulated lock and checks what a user would see: screen
 * texts, toasts, the notification and the activities that get started. Each test first seeds the
 * key table through KeyMapper and then calls start, which confirms the privacy policy, makes the
 * lock advertise and launches the activity. It then taps views and blocks on host.await until an
 * expected text or span shows up. All tests share one host shape, with Bluetooth on and
 * permissions granted, and tearDown stops host.lock's advertising after each one.
 */
package ru.sylarix.ilock.users

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import host.ILockUserHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowToast
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment
import ru.sylarix.ilock.users.mvp.scanner.ScannerPresenter
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.preference.ShowAboutDeviceLiveDataPreference
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import standin.StandInLock

/**
 * Opening the door (J1) and the lock's note (J4) from the launcher intent, against the stand-in lock.
 */
@RunWith(RobolectricTestRunner::class)
class OpenDoorTest {

    /**
     * JUnit creates a fresh test instance per test method, so each test gets its own host,
     * database and lock. Settings such as silent do not leak from one test to the next.
     */
    private val host = ILockUserHost().bluetooth(true).grantPermissions()
    /**
     * An eight-byte code that the tests rely on not matching host.lock.key, so a lock given this
     * key refuses to open.
     */
    private val wrong = byteArrayOf(8, 7, 6, 5, 4, 3, 2, 1)

    private fun str(id: Int) = host.app.getString(id)

    /**
     * Writes straight to the key table before launch, so the app finds the key when it starts.
     * active defaults to true, which is what the open-door button needs;
     * withoutAnActiveKeyNothingStarts shows the button refusing when the only key is inactive.
     */
    private fun key(name: String, code: ByteArray, active: Boolean = true) {
        (host.app.database.getMapper(KeyModel::class.java) as KeyMapper).insert(KeyModel().apply {
            this.name = name; this.code = code; creationTimestamp = 1L; isActive = active
        })
    }

    /**
     * The privacy policy is confirmed before launch, and advertising starts before the run(1000)
     * that follows launch, so the lock is already visible while the app settles.
     */
    private fun start(lock: StandInLock = host.lock) {
        PrivacyPolicyPreference(host.app).setPPConfirmed(1)
        lock.startAdvertising()
        host.launch().run(1000)
    }

    /**
     * findViewById gives null for an id missing from the current layout, which ends the test with
     * a null-pointer error rather than letting it pass.
     */
    private fun tap(id: Int) = host.activity.get().findViewById<View>(id).performClick()

    /**
     * The lambda yields the text only once it is among the screen's texts and null before that,
     * which is the condition host.await waits on.
     */
    private fun awaitText(text: String) = host.await(text) { text.takeIf { it in host.texts() } }

    /**
     * Matches a row on the joined texts of all its views, so a fragment such as a signal value is
     * enough. Only rows currently laid out as RecyclerView children are searched.
     */
    private fun row(list: Int, text: String) = host.await("a row with $text") {
        host.activity.get().findViewById<RecyclerView>(list).let { rv ->
            (0 until rv.childCount).map(rv::getChildAt).firstOrNull { text in host.texts(it).joinToString() }
        }
    }

    /**
     * Stops only host.lock, so a test that builds its own StandInLock has to stop that lock
     * itself.
     */
    @After
    fun tearDown() = host.lock.stopAdvertising()

    @Test
    fun opensTheNearestLockWithTheActiveKey() {
        key("front", host.lock.key)
        start()
        tap(R.id.fscan_animation)
        awaitText(str(R.string.state_searching))
        // A second tap while the search is still running is answered with the in-progress toast
        // and starts nothing new.
        tap(R.id.fscan_open_door_button)
        assertEquals(str(R.string.scanner_op_in_progress), ShadowToast.getTextOfLatestToast())

        awaitText(str(R.string.state_door_opened_waiting_now))
        // Once the door is open, a further tap reports that the lock is already open instead of
        // starting another session.
        tap(R.id.fscan_open_door_button)
        assertEquals(str(R.string.scanner_op_lock_is_opened), ShadowToast.getTextOfLatestToast())
        // The notification is looked up by the id the app posts it under; its text must repeat the
        // opened state shown on screen.
        val notification = shadowOf(host.app.getSystemService(NotificationManager::class.java)).getNotification(47802)
        assertEquals(str(R.string.state_door_opened_waiting_now), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }

    @Test
    fun aWrongKeyIsRefusedByTheLockTappedInTheList() {
        // The only key, and so the active one, is the wrong code. The lock answers and the state
        // ends as door closed rather than as an error.
        key("old", wrong)
        start()
        row(R.id.fscan_results_recycler, "-50 dBm").performClick()
        awaitText(str(R.string.state_door_closed_waiting_now))
    }

    @Test
    fun aKeyTappedInTheKeyListOpensTheDoor() {
        // The key with the right code is inactive and the active key is wrong, so the door only
        // opens if a key tapped in the list is used directly, whatever its active flag.
        key("front", host.lock.key, active = false)
        key("old", wrong)
        start()
        shadowOf(host.activity.get()).clickMenuItem(R.id.menu_main_keys)
        row(R.id.fkeys_keys_recycler, "front").performClick()
        assertEquals("Opening the door with the key front", ShadowToast.getTextOfLatestToast())
        awaitText(str(R.string.state_door_opened_waiting_now))
    }

    @Test
    fun theLocksNoteShowsWithItsLinkAfterConnecting() {
        key("front", host.lock.key)
        start()
        tap(R.id.fscan_open_door_button)
        val note = host.await("the note") {
            host.activity.get().findViewById<TextView>(R.id.fscan_about_ilock_nfo).text.takeIf { "door.example" in it }
        }
        // The lock's note is shown after the about prefix. Its link must be the only
        // ClickableSpan, since single() fails on zero or on several spans.
        assertEquals("About this lock: Front door* door.example", note.toString())
        (note as Spanned).getSpans(0, note.length, ClickableSpan::class.java).single().onClick(host.activity.get().window.decorView)
        val browser = shadowOf(host.app).nextStartedActivity
        // Clicking the span opens the note's bare host name as an ACTION_VIEW intent with the
        // https scheme added.
        assertEquals(Intent.ACTION_VIEW to "https://door.example", browser.action to browser.dataString)
    }

    /**
     * A phone without a region, where the phone number cannot be formatted, and whose panel has
     * 240 dpi in the 160 dpi bucket; a mail app as mail apps declare it.
     */
    @Test
    @Config(qualifiers = "en")
    fun theNotesMailGoesToTheMailAppItsPhoneShowsAsWrittenAndItsIconsAre14spHigh() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setXdpi(240f)
        // Registers a mail activity with an ACTION_SEND filter for any type and an ACTION_SENDTO
        // filter for the mailto scheme, so mail intents have exactly one match.
        val mailApp = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(host.app.packageManager).apply {
            addActivityIfNotPresent(mailApp)
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SEND).apply { addDataType("*/*") })
            addIntentFilterForActivity(mailApp, IntentFilter(Intent.ACTION_SENDTO).apply { addDataScheme("mailto") })
        }
        // This lock is built over the same adapter with a note made of a lead byte and
        // pipe-separated fields. The expected text below shows the first field as the title, then
        // the m= value and the t= value.
        val lock = StandInLock(host.adapter, note = byteArrayOf(0x83.toByte()) + "Owner|m=owner@door.example|t=8 800 555-35-35".toByteArray())
        key("front", lock.key)
        // Needed because tearDown stops only host.lock, and this lock would otherwise keep
        // advertising after the test.
        try {
            start(lock)
            tap(R.id.fscan_open_door_button)
            val note = host.await("the note") {
                host.activity.get().findViewById<TextView>(R.id.fscan_about_ilock_nfo).text.takeIf { "owner@" in it }
            } as Spanned
            assertEquals("About this lock: Owner* owner@door.example* 8 800 555-35-35", note.toString())
            // SP is scaled by the display metrics' scaled density and not by the 240 xdpi, so in
            // the 160 bucket at font scale 1, 14 sp comes to 14 px; toInt truncates any fraction.
            val sp14 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, host.app.resources.displayMetrics).toInt()
            assertEquals(sp14, (note.getSpans(0, note.length, ImageSpan::class.java)[0].drawable as BitmapDrawable).bitmap.height)

            // The first clickable span is the mail address. The started activity carries the
            // actual mail intent in EXTRA_INTENT.
            note.getSpans(0, note.length, ClickableSpan::class.java)[0].onClick(host.activity.get().window.decorView)
            val mail = shadowOf(host.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            // Only the registered mail app may resolve the inner intent, and the recipient travels
            // as a one-element EXTRA_EMAIL array.
            assertEquals(listOf(mailApp.className), host.app.packageManager.queryIntentActivities(mail, 0).map { it.activityInfo.name })
            assertEquals(listOf("owner@door.example"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        } finally {
            lock.stopAdvertising()
        }
    }

    @Test
    fun withTheNoteSwitchedOffTheScannerHidesItAndHandsItNoFurther() {
        key("front", host.lock.key)
        start()
        tap(R.id.fscan_open_door_button)
        val about = host.activity.get().findViewById<TextView>(R.id.fscan_about_ilock_nfo)
        host.await("the note") { about.text.takeIf { "door.example" in it } }

        // Switching the preference off while the note is on screen must hide the view after
        // host.run() has let the change reach the fragment.
        ShowAboutDeviceLiveDataPreference(host.app).setPreference(false)
        host.run()
        assertEquals(View.INVISIBLE, about.visibility)
        val scanner = host.activity.get().supportFragmentManager.findFragmentByTag("ScannerFragment") as ScannerFragment
        // A new ScannerPresenter attached to the live ScannerFragment reports device info with no
        // aboutDevice. !! fails the test if getDeviceInfo returns null.
        assertNull(ScannerPresenter().attach(scanner).getDeviceInfo()!!.aboutDevice)
    }

    @Test
    fun withoutAnActiveKeyNothingStarts() {
        key("front", host.lock.key, active = false)
        start()
        tap(R.id.fscan_open_door_button)
        assertEquals(str(R.string.scanner_op_no_active_key), ShadowToast.getTextOfLatestToast())
        // A full 1000 ms run without the searching state shows that the refusal also stopped the
        // scan from starting.
        host.run(1000)
        assertEquals(false, str(R.string.state_searching) in host.texts())
    }

    @Test
    fun aLockThatDoesNotCompleteTheSessionEndsInAConnectionError() {
        key("front", host.lock.key)
        // With silent set, the lock never completes the session, so the state must end as the
        // error prefix joined directly to the connect-failure text.
        host.lock.silent = true
        start()
        tap(R.id.fscan_open_door_button)
        awaitText(str(R.string.cs_error) + str(R.string.state_door_error_failed_to_connect))
    }

    @Test
    fun aKeyTheJobCannotSendEndsInASendError() {
        // Four bytes rather than the eight used elsewhere; opening with it ends in the send-key
        // error and not in a connection error.
        key("short", byteArrayOf(1, 2, 3, 4))
        start()
        tap(R.id.fscan_open_door_button)
        awaitText(str(R.string.cs_error) + str(R.string.state_door_error_failed_to_send_key))
    }
}
