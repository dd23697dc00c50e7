/*
 * Works the key screens through the launched activity the way a user would, by toolbar menu
 * actions, clicks, typed text, hex keyboard taps and popup menu items. It then checks both the
 * list the user sees and the rows KeyMapper holds. Every gesture helper ends with host.run(), so
 * pending work and UI updates settle before the next assertion. find and shown see only views that
 * are actually shown, so lookups skip hidden fragments and layouts that are gone. rows reads the
 * recycler as a flat text list, with a name then its spaced hex code for each key, in the same
 * newest-first order as allIdDescending.
 */
package ru.sylarix.ilock.users.mvp.database.keys

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.inputmethodservice.KeyboardView
import com.mikepenz.iconics.IconicsDrawable
import host.ILockUserHost
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.text.MessageFormat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.URIUtils
import ru.sylarix.ilock.view.ILockCommonIcons

/**
 * The key screens from the launcher intent, as a user goes through them: the key list, search, the
 * default key, adding, editing and deleting keys, key links and the export and import of all keys.
 */
@RunWith(RobolectricTestRunner::class)
class KeyScreensTest {
    private val host = ILockUserHost()
    /**
     * The mapper is fetched again on every access, so asserts read the current database.
     */
    private val keys get() = host.app.database.getMapper(KeyModel::class.java) as KeyMapper
    /**
     * Read anew on every use, so after newIntent or pause and resume the helpers act on the
     * activity that is current at that moment.
     */
    private val activity get() = host.activity.get()

    @Before
    fun firstStartDone() {
        PrivacyPolicyPreference(host.app).setPPConfirmed(1)
        host.grantPermissions()
    }

    @Test
    fun addTwoSearchMakeTheOtherDefaultEditAndDelete() {
        host.launch().run()
        menu(R.id.menu_main_keys)
        assertTrue(str(R.string.fkeys_no_keys) in host.texts())

        // typed on the hex keyboard; then blank name and code, which take the defaults
        menu(R.id.menu_keys_add)
        // The manual branch of the add dialog opens the edit screen for a new key.
        click(R.id.add_key_manual_container)
        shown<EditText>(R.id.fek_key_name).setText("Front door")
        // The code field is emptied and focused so that the presses below land in it through the
        // hex keyboard.
        shown<EditText>(R.id.fek_key_code).apply { setText(""); requestFocus() }
        "A2021CB801000000".forEach { press(it.toString()) }
        click(R.id.fek_create_new)
        assertEquals("Key Front door created", ShadowToast.getTextOfLatestToast())
        // The second key keeps its prefilled name and an empty code, which is saved as "New key"
        // with eight zero bytes.
        click(R.id.add_key_manual_container)
        shown<EditText>(R.id.fek_key_code).setText("")
        click(R.id.fek_create_new)
        back()
        // Newest key first, and each code appears as space-separated hex pairs, so
        // A2021CB801000000 shows as A2 02 1C B8 01 00 00 00.
        assertEquals(listOf("New key", "00 00 00 00 00 00 00 00", "Front door", "A2 02 1C B8 01 00 00 00"), rows())
        assertEquals(listOf(true, false), marked())

        // The search is case-insensitive, and it keeps only the matching key's name and code.
        search("DOOR")
        assertEquals(listOf("Front door", "A2 02 1C B8 01 00 00 00"), rows())
        search("cellar")
        assertTrue(str(R.string.fkeys_no_visible_keys) in host.texts())
        click(R.id.fkeys_search_reset)
        assertEquals(4, rows().size)

        // Tapping the key icon on row 1 makes Front door the default, so the accent mark moves
        // from row 0 to row 1.
        row(1).findViewById<View>(R.id.key_key_icon_layout).performClick()
        host.run()
        assertEquals(listOf(false, true), marked())
        assertEquals("Front door", keys.activeKey.name)

        // Opens the edit screen from row 1's popup menu, and the toolbar title changes to the edit
        // title.
        rowMenu(1, R.id.menu_keys_edit)
        assertEquals(str(R.string.st_key_edit), activity.findViewById<Toolbar>(R.id.ilock_toolbar).title)
        shown<EditText>(R.id.fek_key_name).setText("Back door")
        click(R.id.fek_update_key)
        back()
        assertEquals(listOf("New key", "Back door"), keys.allIdDescending.map { it.name })

        // Row 0 is New key, and it is removed only after the positive button of the confirmation
        // dialog.
        rowMenu(0, R.id.menu_keys_delete)
        assertTrue(str(R.string.keys_delete_message) in host.texts())
        button(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf("Back door", "A2 02 1C B8 01 00 00 00"), rows())
        assertEquals(listOf("Back door"), keys.allIdDescending.map { it.name })
    }

    @Test
    fun aDefaultKeyAndADeleteUnderASearchKeepTheKeysItHides() {
        // Codes 1, 0x10 and 0x20 become byte runs such as 10 11 … 17 (see key). Front door starts
        // as the default.
        key("Front door", 1, true)
        key("Back door", 0x10, false)
        key("Garage", 0x20, false)
        host.launch().run()
        menu(R.id.menu_main_keys)

        // Under "door" the rows are Back door then Front door, and Garage is hidden. Back door
        // becomes the default and Front door is deleted. After the reset, Garage is still there
        // and Back door carries the mark.
        search("door")
        row(0).findViewById<View>(R.id.key_key_icon_layout).performClick()
        host.run()
        rowMenu(1, R.id.menu_keys_delete)
        button(DialogInterface.BUTTON_POSITIVE)
        click(R.id.fkeys_search_reset)
        assertEquals(listOf("Garage", "20 21 22 23 24 25 26 27", "Back door", "10 11 12 13 14 15 16 17"), rows())
        assertEquals(listOf(false, true), marked())
    }

    @Test
    fun keyLinksOpenTheEditScreenPrefilledAtStartAndLater_anUnknownLinkShowsItsError() {
        // Never inserted, only used to build the link; its code is 10 to 17 in hex.
        val garage = KeyModel().apply { name = "Garage"; code = ByteArray(8) { (0x10 + it).toByte() }; isActive = false }
        host.launch(view(URIUtils().generateShareKeyLink(garage.generateAppLink()))).run()
        // A key link at launch leaves ScannerFragment hidden and opens the new-key screen,
        // prefilled with the link's name and code.
        assertTrue(activity.supportFragmentManager.findFragmentByTag("ScannerFragment")!!.isHidden)
        assertEquals(listOf("Enter a new key", "Garage", "10 11 12 13 14 15 16 17"), host.texts().take(3))
        click(R.id.fek_create_new)
        back()

        rowMenu(0, R.id.menu_keys_share)
        // The share action starts an activity that carries the ACTION_SEND intent in EXTRA_INTENT,
        // with the name and spaced code in the subject and the link as text.
        val send = shadowOf(host.app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("iLock key Garage @ 10 11 12 13 14 15 16 17", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val link = send.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(link, link.startsWith("https://share.keyilock/key?data="))

        keys.deleteAll()
        // With the table emptied, the same link delivered to the running activity prefills the
        // screen again, and saving it restores the exact code bytes.
        host.activity.newIntent(view(link))
        host.run()
        assertEquals(listOf("Enter a new key", "Garage", "10 11 12 13 14 15 16 17"), host.texts().take(3))
        click(R.id.fek_create_new)
        val saved = keys.allIdDescending.single()
        assertEquals("Garage", saved.name)
        assertArrayEquals(garage.code, saved.code)

        // A link on a host the app does not know shows the failure pattern filled with the
        // unknown-link message.
        host.activity.newIntent(view("https://example.org/key?data=abc"))
        host.run()
        assertTrue(MessageFormat.format(str(R.string.act_failed_to_open_file_pattern), str(R.string.act_failed_to_open_file_link_is_unknown)) in host.texts())
    }

    @Test
    fun aKeyLinkCarriesStandardBase64Unchanged() {
        // The +, / and = characters of standard Base64 must come back from the intent just as they
        // went into the link.
        val link = URIUtils().generateShareKeyLink("eyJuYW1lIjoi+/w==")
        assertEquals("eyJuYW1lIjoi+/w==", URIUtils().getSharedkeyFromIntent(view(link)))
    }

    @Test
    fun exportThenImportRestoresTheKeys_aBrokenFileChangesNothing() {
        key("Front", 1, false)
        key("Back", 0x20, true)
        // toString of each row is the snapshot, so the import below must restore every field that
        // toString shows, in the same order.
        val before = keys.allIdDescending.map { it.toString() }
        host.launch().run()
        menu(R.id.menu_main_keys)

        menu(R.id.menu_keys_export)
        // Export asks for confirmation first, then starts a document-create request with a fixed
        // file name.
        button(DialogInterface.BUTTON_POSITIVE)
        val save = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.intent.action)
        assertEquals("ilock_keys.json", save.intent.getStringExtra(Intent.EXTRA_TITLE))
        val file = ByteArrayOutputStream()
        val saveAt = Uri.parse("content://documents/ilock_keys.json")
        // The written bytes go to an in-memory stream registered for the Uri that the result hands
        // back.
        shadowOf(activity.contentResolver).registerOutputStream(saveAt, file)
        shadowOf(activity).receiveResult(save.intent, Activity.RESULT_OK, Intent().setData(saveAt))
        host.await("saved") { ShadowToast.getTextOfLatestToast()?.takeIf { it == str(R.string.sf_saved) } }
        // Read as ISO-8859-1, the file must not contain the name Front, so key names are not
        // stored there as plain single-byte text.
        assertFalse(String(file.toByteArray(), Charsets.ISO_8859_1).contains("Front"))

        keys.deleteAll()
        // A key that is not in the file; after the import the table equals the snapshot exactly,
        // so this key must be gone.
        key("Other", 0x40, true)
        importFile(file.toByteArray())
        host.await("imported") { ShadowToast.getTextOfLatestToast()?.takeIf { it == str(R.string.fkeys_keys_loaded) } }
        assertEquals(before, keys.allIdDescending.map { it.toString() })
        host.run()
        assertEquals(listOf("Back", "20 21 22 23 24 25 26 27", "Front", "01 02 03 04 05 06 07 08"), rows())

        // An unreadable file brings the failure toast and leaves the table as the previous import
        // left it.
        importFile("broken".toByteArray())
        host.await("failure") { ShadowToast.getTextOfLatestToast()?.takeIf { it == str(R.string.keys_failed_to_load_keys) } }
        assertEquals(before, keys.allIdDescending.map { it.toString() })
    }

    /** The system's file picker hands back a document with [bytes]; the app resumes after it. */
    private fun importFile(bytes: ByteArray) {
        // The started request wraps an ACTION_GET_CONTENT intent in EXTRA_INTENT.
        menu(R.id.menu_keys_import)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        // The Uri is built from the content hash, so two imports with different bytes use
        // different registrations.
        val uri = Uri.parse("content://documents/${bytes.contentHashCode()}")
        shadowOf(activity.contentResolver).registerInputStream(uri, ByteArrayInputStream(bytes))
        // The activity is paused before the result and resumed after it, as happens when the
        // picker covers it.
        host.activity.pause()
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        host.activity.resume()
    }

    /**
     * Each code is eight bytes counting up from code, so 0x20 gives 20 21 22 23 24 25 26 27;
     * toByte wraps any value over 0x7F.
     */
    private fun key(name: String, code: Int, active: Boolean) = keys.insert(KeyModel().apply {
        this.name = name; this.code = ByteArray(8) { (code + it).toByte() }; creationTimestamp = 1L; isActive = active
    })

    private fun view(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    private fun str(id: Int) = host.app.getString(id)

    /**
     * A depth-first search in child order. isShown is false when the view or any ancestor is not
     * visible, so whole hidden subtrees are skipped.
     */
    private fun find(id: Int, v: View = host.screen()): View? = when {
        !v.isShown -> null
        v.id == id -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(id, v.getChildAt(it)) }
        else -> null
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : View> shown(id: Int) = requireNotNull(find(id)) { "no view $id on ${host.texts()}" } as T

    private fun click(id: Int) { shown<View>(id).performClick(); host.run() }

    private fun back() { activity.onBackPressed(); host.run() }

    /**
     * performIdentifierAction runs the item's action as the toolbar menu would, without opening
     * the overflow.
     */
    private fun menu(id: Int) { activity.findViewById<Toolbar>(R.id.ilock_toolbar).menu.performIdentifierAction(id, 0); host.run() }

    private fun button(which: Int) { (host.dialog() as AlertDialog).getButton(which).performClick(); host.run() }

    private fun search(text: String) { shown<EditText>(R.id.fkeys_search).setText(text); host.run() }

    /**
     * i is the index among the laid-out children, not the adapter position; both match only while
     * every row fits on screen.
     */
    private fun row(i: Int) = shown<RecyclerView>(R.id.fkeys_keys_recycler).getChildAt(i)

    /**
     * Gives an empty list instead of failing when the list is not shown, for example on the
     * empty-keys screen.
     */
    private fun rows() = find(R.id.fkeys_keys_recycler)?.let { host.texts(it) } ?: emptyList()

    /** The rows whose key icon has the accent colour of the active key. */
    private fun marked() = (0 until shown<RecyclerView>(R.id.fkeys_keys_recycler).childCount).map {
        (row(it).findViewById<ImageView>(R.id.key_key_icon).drawable as IconicsDrawable).color == ILockCommonIcons.COLOR_ACCENT
    }

    /**
     * The action icon opens a popup menu, and the test calls that popup's listener directly with
     * the chosen item.
     */
    private fun rowMenu(i: Int, item: Int) {
        row(i).findViewById<View>(R.id.key_action_icon_layout).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
        host.run()
    }

    /** A tap on the hex keyboard's key [label]. */
    private fun press(label: String) {
        // The hex keyboard is the first child of the host container, and it must already be
        // visible through the focused code field.
        val view = activity.findViewById<RelativeLayout>(R.id.ilock_hkb_container).getChildAt(0) as KeyboardView
        // first throws if no key has this label, which fails the test.
        val key = view.keyboard!!.keys.first { it.label == label }
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then an up at the key's centre with the same timestamps, enough for
            // KeyboardView to register one press.
            val event = MotionEvent.obtain(time, time, action, (key.x + key.width / 2).toFloat(), (key.y + key.height / 2).toFloat(), 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
