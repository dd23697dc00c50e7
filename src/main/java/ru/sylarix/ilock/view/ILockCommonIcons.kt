/*
 * Builds tinted vector icons from Iconics font glyphs (Community Material and Font Awesome) for
 * one Context, and defines a shared palette of color constants. The companion object parses the
 * palette once, when the class is first initialized. It then layers role aliases (accent, main,
 * error) and CRC-state aliases over the raw colors, so retinting a role changes every icon that
 * uses it. Most icons are lazy properties: the first read builds an IconicsDrawable, and every
 * later read on the same instance returns that same object. The DFU icons and the three note icons
 * are functions that build a fresh drawable on every call. Each icon gets its size either from the
 * private dp constants or from the library's action-bar preset.
 */
package ru.sylarix.ilock.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome

/**
 * Each instance keeps its own cache of lazy icons. One instance returns the same drawable for a
 * property every time, while two instances return distinct drawables for the same property. Reuse
 * one instance wherever cached icons should be shared.
 */
class ILockCommonIcons(private val ctx: Context) {
    companion object {
        /**
         * Color.parseColor turns each six-digit #RRGGBB string into an ARGB int with full alpha. A
         * malformed string throws IllegalArgumentException, which would fail initialization of the
         * whole companion.
         */
        val COLOR_SLATE_GREY = Color.parseColor("#708090")
        val COLOR_IKEY_ORANGE = Color.parseColor("#F08122")
        val COLOR_IKEY_BROWN = Color.parseColor("#6D5A54")
        val COLOR_RED = Color.parseColor("#FF0000")
        val COLOR_BLACK = Color.parseColor("#000000")
        val COLOR_WHITE = Color.parseColor("#FFFFFF")

        val COLOR_ILOCK_GREEN = Color.parseColor("#00A44B")
        val COLOR_ILOCK_GREY = Color.parseColor("#33353D")

        /**
         * These aliases read values declared above them, so declaration order matters. In a Kotlin
         * object, a val that reads a later non-const val sees its default 0, which is a
         * transparent color.
         */
        val COLOR_ACCENT = COLOR_ILOCK_GREEN
        val COLOR_MAIN = COLOR_ILOCK_GREY
        val COLOR_ERROR = COLOR_RED

        /**
         * The CRC aliases go through two levels: COLOR_CRC_OK resolves to COLOR_ACCENT, which
         * resolves to COLOR_ILOCK_GREEN. None of the three CRC colors is read inside this class.
         */
        val COLOR_CRC_OK = COLOR_ACCENT
        val COLOR_CRC_WRONG = COLOR_ERROR
        val COLOR_CRC_STATIC = COLOR_SLATE_GREY

        /**
         * Sizes are in dp and pass through IconicsSize.dp. BIG_SIZE is 36, between SMALL_SIZE at
         * 24 and DEFAULT_SIZE at 48, so a BIG icon renders at three quarters the size of a default
         * one.
         */
        private const val DEFAULT_SIZE = 48
        private const val BIG_SIZE = 36
        private const val SMALL_SIZE = 24
        /**
         * Read only by the nine DFU functions below.
         */
        private const val DFU_SIZE = 32
    }

    /**
     * The default size is the literal 24, not SMALL_SIZE, so changing SMALL_SIZE leaves the note
     * icons unchanged. Each call returns a new drawable, so callers can tint or resize it without
     * affecting other users.
     */
    fun phoneNoteIcon(@ColorInt color: Int = COLOR_MAIN, sizeDp: Int = 24): Drawable =
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_phone_in_talk).color(IconicsColor.colorInt(color)).size(IconicsSize.dp(sizeDp))

    fun webNoteIcon(@ColorInt color: Int = COLOR_MAIN, sizeDp: Int = 24): Drawable =
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_web).color(IconicsColor.colorInt(color)).size(IconicsSize.dp(sizeDp))

    fun mailNoteIcon(@ColorInt color: Int = COLOR_MAIN, sizeDp: Int = 24): Drawable =
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_email).color(IconicsColor.colorInt(color)).size(IconicsSize.dp(sizeDp))

    /**
     * By lazy uses Kotlin's default synchronized mode, so the first read from any thread builds
     * the drawable exactly once. The result stays cached for the life of this instance, and a
     * change such as bounds or alpha made through it is seen by every other reader of the
     * property.
     */
    val bleErrIconWhite: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Uses the same crosshairs glyph as the two location icons below, but in white.
     */
    val coordinatesErrWhite: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_crosshairs_gps)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Built the same way as locationIcon, yet held in its own lazy slot, so the two are separate
     * objects and can be changed independently.
     */
    val locationOffIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_crosshairs_gps)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val locationIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_crosshairs_gps)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Uses SMALL_SIZE, so it renders at 24dp instead of the 48dp used by most icons here.
     */
    val bleOptionsIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth_settings)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(SMALL_SIZE))
    }

    /**
     * The white counterpart of chevronRightIcon; both use SMALL_SIZE.
     */
    val chevronRightWhite: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_chevron_right)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .size(IconicsSize.dp(SMALL_SIZE))
    }

    // region DFU

    fun loadFromCloud(): Drawable {
        // Each DFU source (cloud, app, files) has three variants that differ only in color: the
        // plain one uses COLOR_MAIN, Disabled uses COLOR_SLATE_GREY and Checked uses COLOR_ACCENT.
        // For example, loadFromAppChecked is the cellphone glyph in COLOR_ACCENT at 32dp.
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cloud_download)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    /**
     * A new drawable per call, so swapping between variants never mutates a drawable held
     * elsewhere.
     */
    fun loadFromCloudDisabled(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cloud_download)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    fun loadFromCloudChecked(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cloud_download)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    /**
     * The app-source variants use the same color mapping as the cloud ones above.
     */
    fun loadFromApp(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cellphone_android)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    fun loadFromAppDisabled(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cellphone_android)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    fun loadFromAppChecked(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_cellphone_android)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    /**
     * The file-source variants use the same color mapping as well.
     */
    fun loadFromFiles(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_folder_upload)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    fun loadFromFilesDisabled(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_folder_upload)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    fun loadFromFilesChecked(): Drawable {
        return IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_folder_upload)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(DFU_SIZE))
    }

    //endregion DFU

    val necessaryComponent: Drawable by lazy {
        // Shares its glyph and size with optionalComponent; only the color differs, COLOR_ERROR
        // here against COLOR_MAIN there.
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_alert_decagram)
            .color(IconicsColor.colorInt(COLOR_ERROR))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val optionalComponent: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_alert_decagram)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Both the key and lock password icons are drawn in COLOR_SLATE_GREY, while pwdResetIcon below
     * uses COLOR_MAIN.
     */
    val pwdPwdIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val pwdLockIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_lock)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val pwdResetIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_undo_variant)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    // region Lock state icons

    val lockConnectingIcon: Drawable by lazy {
        // The three lock-state icons share the lock glyph and DEFAULT_SIZE. Connecting uses
        // COLOR_MAIN, disconnected uses COLOR_SLATE_GREY and connected uses COLOR_ACCENT. The
        // disconnected one is built like pwdLockIcon but is a separate object.
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_lock)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val lockDisconnectedIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_lock)
            .color(IconicsColor.colorInt(COLOR_SLATE_GREY))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val lockConnectedIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_lock)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    //endregion Lock state icons

    // region Action icons

    val close: Drawable by lazy {
        // closeWhite differs only in color, so the two can sit on light and dark backgrounds
        // without retinting a shared drawable.
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_close)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val closeWhite: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_close)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * actionBar() takes the place of an explicit size call, so the dimensions come from the
     * library preset, not the constants here. helpIcon further down is built the same way but is
     * cached separately.
     */
    val help: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_question_circle)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    //endregion

    // region ActionBar icons

    val plusActionBarIcon: Drawable by lazy {
        // White glyphs at action-bar size. This key glyph is also used by pwdPwdIcon,
        // keyActiveIcon and keyInactiveIcon, which differ only in color and size.
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_plus)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    val keyActionBarIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    /**
     * Active and inactive keys differ only in color, COLOR_ACCENT against COLOR_MAIN, both at
     * DEFAULT_SIZE.
     */
    val keyActiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val keyInactiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }


    /**
     * Like the delete, edit and copy icons that follow, drawn in COLOR_MAIN at DEFAULT_SIZE.
     */
    val resetSettingsIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_settings_transfer)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val deleteIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_delete_forever)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val editIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_pencil)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val copyIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_content_copy)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    //endregion

    // region Common icons

    val menuIcon: Drawable by lazy {
        // White at action-bar size, the same styling as the settings menu icon below.
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_menu)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    val helpIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_question_circle)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    /**
     * The three alert icons share glyph and size and map to COLOR_MAIN, COLOR_ERROR and
     * COLOR_WHITE in turn.
     */
    val alertIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_exclamation_triangle)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val alertRedIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_exclamation_triangle)
            .color(IconicsColor.colorInt(COLOR_ERROR))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val alertWhiteIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_exclamation_triangle)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * The white variant below uses actionBar() instead of DEFAULT_SIZE, so the two dot icons
     * differ in size as well as color.
     */
    val verticalDotsIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_dots_vertical)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val verticalDotsWhiteIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_dots_vertical)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    val settingsMenuIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_settings)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    /**
     * The upload, download and busy menu icons are tinted COLOR_ACCENT. The upload and download
     * main icons below use COLOR_MAIN instead.
     */
    val menuUploadIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_upload)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .actionBar()
    }

    val menuDownloadIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_download)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .actionBar()
    }

    val menuCommonBusyIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_timer_sand)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .actionBar()
    }

    /**
     * Built the same way as the information property at the end of this class; infoMainIcon uses
     * the same glyph at action-bar size.
     */
    val informationIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_information_outline)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Like memIcon, noteIcon and signalStrength2Icon below, drawn in COLOR_MAIN at DEFAULT_SIZE.
     */
    val idIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_identifier)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val memIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_memory)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val noteIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_note)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    val signalStrength2Icon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_signal_cellular_2)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    /**
     * Uses SMALL_SIZE, giving 24dp.
     */
    val chevronRightIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_chevron_right)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(SMALL_SIZE))
    }

    /**
     * The Bluetooth glyph appears at three sizes in this class: 36dp here via BIG_SIZE, 24dp in
     * bleIconIcon and 48dp in bleErrIconWhite.
     */
    val bleNotReadyIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(BIG_SIZE))
    }

    /**
     * Also uses BIG_SIZE, so it matches bleNotReadyIcon in size.
     */
    val bleOffIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth_off)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(BIG_SIZE))
    }

    /**
     * The only Bluetooth icon tinted COLOR_ACCENT.
     */
    val bleIconIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth)
            .color(IconicsColor.colorInt(COLOR_ACCENT))
            .size(IconicsSize.dp(SMALL_SIZE))
    }

    /**
     * White at action-bar size, like the other toolbar-style icons.
     */
    val closeCircledIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_close_circle_outline)
            .color(IconicsColor.colorInt(COLOR_WHITE))
            .actionBar()
    }

    /**
     * Uses SMALL_SIZE, giving 24dp.
     */
    val sendIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_send)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(SMALL_SIZE))
    }

    /**
     * Built with the same glyph, color and preset as uploadLockedMainIcon, but the two are
     * distinct cached objects, so a runtime change to one leaves the other intact.
     */
    val uploadMainIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_upload)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .actionBar()
    }

    /**
     * Likewise built the same way as downloadLockedMainIcon, in a separate lazy slot.
     */
    val downloadMainIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_download)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .actionBar()
    }

    val uploadLockedMainIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_upload)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .actionBar()
    }

    val downloadLockedMainIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_download)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .actionBar()
    }

    /**
     * Action-bar size in COLOR_MAIN, unlike the DEFAULT_SIZE information icons.
     */
    val infoMainIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_information_outline)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .actionBar()
    }

    /**
     * Has the same glyph, color and size as informationIcon, but holds its own drawable.
     */
    val information: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_information_outline)
            .color(IconicsColor.colorInt(COLOR_MAIN))
            .size(IconicsSize.dp(DEFAULT_SIZE))
    }

    //endregion Common Icons
}
