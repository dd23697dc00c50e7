/*
 * Checks the resources against a context themed with AppTheme, so inflation resolves theme
 * attributes the way the app's screens do. assertViews inflates a single layout, looks up each
 * listed id in it and asserts that the view is an instance of the paired class. The failure
 * message names the layout and the id. The menu test inflates each menu resource into an empty
 * Menu and looks up every expected item. The last test parses each raw animation with Lottie and
 * formats each pattern string with one marker argument.
 */
package ru.sylarix.ilock.users

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieCompositionFactory
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.text.MessageFormat
import net.talsaren.ikey.hkb.FixedHexInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.sylarix.ilock.view.NoRedLineTextInputEditText

/**
 * The screens' resources as the code reads them: each layout inflates with the app theme and holds
 * every view id the code looks up, as the type it casts to; the menus hold the items the code
 * handles; the animations load; the MessageFormat patterns fill in their argument.
 */
@RunWith(RobolectricTestRunner::class)
class ResourcesTest {

    /**
     * Views built from the layouts read theme attributes while they are constructed, so inflating
     * with the bare application context could fail or give different views than the app does.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
    private val res = context.resources

    /**
     * The throwaway FrameLayout parent with attachToRoot false lets the root's layout params be
     * generated while the root itself is returned. findViewById searches the root and all its
     * descendants.
     */
    private fun assertViews(layout: Int, vararg views: Pair<Int, Class<*>>) {
        val root = LayoutInflater.from(context).inflate(layout, FrameLayout(context), false)
        for ((id, type) in views) {
            // isInstance(null) is false, so a missing id fails like a wrong type. The message then
            // reads, for example, "frag_scanner: fscan_results_amount is null".
            val view: View? = root.findViewById(id)
            assertTrue("${res.getResourceEntryName(layout)}: ${res.getResourceEntryName(id)} is ${view?.javaClass}",
                    type.isInstance(view))
        }
    }

    @Test
    fun everyLayoutHoldsTheViewsTheCodeLooksUp() {
        // Short aliases for the pairs below. Entries paired with View only prove that the id
        // exists, because any view passes.
        val image = ImageView::class.java
        val text = TextView::class.java
        val linear = LinearLayout::class.java
        val button = Button::class.java
        val view = View::class.java
        assertViews(R.layout.activity_i_lock_user, R.id.ilock_main_view to view,
                R.id.ilock_hkb_container to RelativeLayout::class.java, R.id.ilock_toolbar to Toolbar::class.java,
                R.id.ilock_fragment_container to FrameLayout::class.java)
        // The scanner screen, including every requirement row and status label the scanner code
        // looks up.
        assertViews(R.layout.frag_scanner, R.id.sliding_layout to SlidingUpPanelLayout::class.java,
                R.id.fscan_main_view to view, R.id.fscan_animation to LottieAnimationView::class.java,
                R.id.fscan_open_door_button to view, R.id.fscan_results_recycler to RecyclerView::class.java,
                R.id.fscan_results_amount to text, R.id.fscan_results_amount_empty to view,
                R.id.fscan_about_ilock_nfo to text, R.id.fscan_permissions_panel to view,
                R.id.fscan_permissions_icon to image, R.id.fscan_permissions_label to text,
                R.id.fscan_permissions_provide_button to view, R.id.fscan_process_status to view,
                R.id.fscan_process_status_operation_type_label to text,
                R.id.fscan_process_status_operation_main_label to text,
                R.id.fscan_process_stop_container to view, R.id.fscan_process_stop_icon to image,
                R.id.fsr_ble_requirement_layout to view, R.id.fsr_ble_requirement_icon to image,
                R.id.fsr_ble_requirement_layout_shevron to image, R.id.fsr_ble_requirement_message to text,
                R.id.fsr_loc_requirement_layout to view, R.id.fsr_loc_requirement_icon to image,
                R.id.fsr_loc_requirement_layout_shevron to image, R.id.fsr_loc_requirement_message to text,
                R.id.fsr_bg_requirement_layout to view, R.id.fsr_bg_requirement_icon to image,
                R.id.fsr_bg_requirement_chevron to image)
        // The same layout name is checked through this package's R and through ru.sylarix.ilock.R,
        // so the views are there whichever class supplies the id.
        for (layout in listOf(R.layout.item_scanner_result, ru.sylarix.ilock.R.layout.item_scanner_result)) {
            assertViews(layout, R.id.item_scanner_uid to text, R.id.item_scanner_rssi_val_and_time to text,
                    R.id.item_scanner_saved_mark to text, R.id.item_scanner_icon to image,
                    R.id.item_scanner_rssi_icon to image)
        }
        // The search field and the empty-state containers have to be these exact subclasses,
        // because the code casts to them.
        assertViews(R.layout.frag_keys, R.id.fkeys_keys_recycler to RecyclerView::class.java,
                R.id.fkeys_search to NoRedLineTextInputEditText::class.java,
                R.id.fkeys_search_reset to AppCompatImageView::class.java,
                R.id.fkeys_no_keys to RelativeLayout::class.java, R.id.fkeys_no_visible_keys to RelativeLayout::class.java)
        assertViews(R.layout.frag_keys_item, R.id.key_action_icon_layout to linear, R.id.key_key_icon_layout to linear,
                R.id.key_key_icon to image, R.id.key_action_icon to image, R.id.key_name to text, R.id.key_code to text)
        val constraint = ConstraintLayout::class.java
        assertViews(R.layout.frag_add_key_dialog, R.id.add_key_manual_container to constraint,
                R.id.add_key_manually_image to image, R.id.add_key_manually_image_array_end to image,
                R.id.add_key_auto_container to constraint, R.id.add_key_auto_image to image,
                R.id.add_key_auto_image_array_end to image, R.id.add_key_auto_label_2 to text)
        assertViews(R.layout.frag_auto, R.id.fau_not_started_layout to linear, R.id.fau_ns_label to text,
                R.id.fau_ns_error to text, R.id.fau_ns_start to button, R.id.fau_working_layout to constraint,
                R.id.fau_w_label to text, R.id.fau_error_layout to linear, R.id.fau_e_label to text,
                R.id.fau_e_start to button, R.id.fau_awaiting_layout to linear, R.id.fau_a_rs_1_icon to image,
                R.id.fau_a_rs_2_icon to image, R.id.fau_a_rs_3_icon to image, R.id.fau_a_label to text,
                R.id.fau_a_edit to button)
        // The key code field must be FixedHexInputEditText, the field the hex keyboard types into
        // in the key screen tests.
        assertViews(R.layout.frag_edit_key, R.id.fek_key_name to NoRedLineTextInputEditText::class.java,
                R.id.fek_key_code to FixedHexInputEditText::class.java, R.id.fek_default_key to AppCompatCheckBox::class.java,
                R.id.fek_new_key_layout to linear, R.id.fek_existing_key_layout to linear, R.id.fek_cancel to button,
                R.id.fek_create_new to button, R.id.fek_delete_key to button, R.id.fek_share_key to button,
                R.id.fek_update_key to button)
        val seekBar = AppCompatSeekBar::class.java
        val switch = SwitchCompat::class.java
        // Both signal seek bars, both switches and the orientation Spinner are cast to these types
        // by the settings code.
        assertViews(R.layout.frag_settings, R.id.fs_sig_strength_ico to image, R.id.fs_sig_strength_seekbar to seekBar,
                R.id.fs_sig_strength_value to text, R.id.fs_sig_strength_area_ico to image,
                R.id.fs_sig_strength_area_seekbar to seekBar, R.id.fs_sig_strength_area_value to text,
                R.id.fs_bg_switch to switch, R.id.fs_show_about_ilock_switch to switch,
                R.id.fs_view_screen_orientation to Spinner::class.java, R.id.fs_notification_settings_button to button,
                R.id.fs_bg_requirement_layout to linear, R.id.fs_bg_requirement_icon to image,
                R.id.fs_bg_requirement_chevron to image, R.id.fs_app_version_string to text)
        // spinner_item is inflated whole and not searched by id, so its root must itself be a
        // TextView.
        assertTrue(LayoutInflater.from(context).inflate(R.layout.spinner_item, null) is TextView)
        for (layout in listOf(R.layout.user_web_view_dialog, ru.sylarix.ilock.R.layout.web_view_dialog)) {
            assertViews(layout, R.id.web_view_dialog_button to button, R.id.web_wiew_dialog_web_view to WebView::class.java)
        }
    }

    @Test
    fun menusHoldTheItemsTheCodeHandles() {
        // Each menu resource is mapped to the item ids the code reacts to. Items in the menu but
        // not listed here are not checked.
        val items = mapOf(
                R.menu.menu_main to listOf(R.id.menu_main_event, R.id.menu_main_keys, R.id.menu_main_settings),
                R.menu.menu_keys to listOf(R.id.menu_keys_add),
                R.menu.menu_keys_actions to listOf(R.id.menu_keys_delete, R.id.menu_keys_edit, R.id.menu_keys_share),
                R.menu.menu_settings to listOf(R.id.menu_main_settings_help, R.id.menu_main_settings_help_about_app,
                        R.id.menu_main_settings_help_eula, R.id.menu_main_settings_help_privacy_policy,
                        R.id.menu_main_settings_help_work_in_bg, R.id.menu_main_visit_ikey))
        for ((menuRes, ids) in items) {
            // PopupMenu is used only to get an empty Menu to inflate into; the anchor View is
            // never shown.
            val menu = PopupMenu(context, View(context)).menu
            MenuInflater(context).inflate(menuRes, menu)
            // The failure message is the missing item's entry name.
            for (id in ids) assertNotNull(res.getResourceEntryName(id), menu.findItem(id))
        }
    }

    @Test
    fun animationsLoadAndPatternsFillIn() {
        for (raw in listOf(R.raw.ikey_connect_animation, R.raw.ikey_open_animation, R.raw.ikey_search_animation)) {
            // fromRawResSync returns a LottieResult whose value is null when the JSON fails to
            // parse, so a broken animation fails here with its entry name.
            val result = LottieCompositionFactory.fromRawResSync(context, raw)
            assertNotNull(res.getResourceEntryName(raw), result.value)
        }
        val patterns = listOf(R.string.act_failed_to_open_file_pattern, R.string.add_k_auto_s7_key_received_safe_failed_pattern,
                R.string.add_k_auto_s7_unexpected_answer_pattern, R.string.add_k_auto_s8_key_received_and_saved_pattern,
                R.string.add_k_auto_s8_key_received_pattern, R.string.cs_wv_unable_to_show_page_message_pattern,
                R.string.csu_openning_door_key, R.string.fek_created, R.string.fek_deleted, R.string.fek_updated,
                R.string.fscan_about_ilock_pattern, R.string.fsettings_signal_strength_value_pattern,
                R.string.web_client_no_browser_pattern,
                R.string.web_client_no_mail_pattern, R.string.web_client_no_voip_pattern)
        for (pattern in patterns) {
            // The pattern passes only if {0} survives formatting as the marker. A pattern such as
            // "Key {0} created" gives "Key <x> created", but a pattern wrapping {0} in single
            // quotes prints it literally and fails.
            assertTrue(res.getResourceEntryName(pattern), MessageFormat.format(res.getString(pattern), "<x>").contains("<x>"))
        }
        // SettingsPresenter takes the spinner position as the orientation: 0 portrait, 1 landscape
        assertEquals(2, res.getStringArray(R.array.fsettings_device_orientation_options).size)
    }
}
