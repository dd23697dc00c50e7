/*
 * Builds the user screens' icons as Iconics font-glyph drawables, each created on first access and
 * then reused for the life of the UserIcons instance. Every property takes a glyph from the
 * CommunityMaterial or FontAwesome typeface, tints it with a companion color, and sizes it either
 * to DEFAULT_SIZE dp or with actionBar(). Lazy delegates are synchronized by default, so even with
 * reads from several threads each drawable is built once. Each property hands out the same
 * Drawable object every time, so state changed through one holder, such as alpha or bounds, shows
 * up wherever else that object is drawn.
 */
package ru.sylarix.ilock.users.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import ru.sylarix.ilock.view.ILockCommonIcons

/**
 * ctx is captured by every lazy initializer, so it must stay usable until each icon is first read,
 * and it stays referenced as long as this object does.
 */
class UserIcons(private val ctx: Context) {

    /**
     * Tinted with ILockCommonIcons.COLOR_ACCENT rather than this class's own COLOR_ACCENT, so the
     * two accents can differ if either constant changes.
     */
    val keyActiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant).apply {
            color(IconicsColor.colorInt(ILockCommonIcons.COLOR_ACCENT))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * Same glyph and size as keyActiveIcon; only the tint tells the active and inactive states
     * apart.
     */
    val keyInactiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * actionBar() replaces the explicit DEFAULT_SIZE, giving toolbar sizing to this and the other
     * menu icons.
     */
    val helpIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_question_circle).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            actionBar()
        }
    }
    val settingsMenuIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_settings).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            actionBar()
        }
    }
    val notificationsIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_message_processing).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            actionBar()
        }
    }
    /**
     * Builds a drawable identical to readKeyFromBluetoothActiveIcon, but as a separate object with
     * its own state.
     */
    val bleIconIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * The key glyph again, in COLOR_MAIN and toolbar size, kept apart from the list-sized key
     * icons.
     */
    val keyActionBarIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_key_variant).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            actionBar()
        }
    }
    val plusActionBarIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_plus).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            actionBar()
        }
    }
    val alertIcon: Drawable by lazy {
        IconicsDrawable(ctx, FontAwesome.Icon.faw_exclamation_triangle).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val locationOffIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_crosshairs_gps).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val bleOffIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth_off).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val signalStrength2Icon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_signal_cellular_2).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val verticalDotsIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_dots_vertical).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val keyAutoWaitingCodeTestIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_checkbox_blank_circle_outline).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * Uses this class's COLOR_ACCENT, unlike keyActiveIcon, which takes its accent from
     * ILockCommonIcons.
     */
    val keyAutoWaitingReadCodeTestIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_check_circle_outline)
            .apply {
                color(IconicsColor.colorInt(COLOR_ACCENT))
                size(IconicsSize.dp(DEFAULT_SIZE))
            }
    }
    val addCodeChevronActiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_chevron_right).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * Same chevron as the active variant, in COLOR_GREY to show a disabled entry.
     */
    val addCodeChevronInactiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_chevron_right).apply {
            color(IconicsColor.colorInt(COLOR_GREY))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val createNewCodeManuallyIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon2.cmd_pen_plus).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    val readKeyFromBluetoothActiveIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth).apply {
            color(IconicsColor.colorInt(COLOR_MAIN))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }
    /**
     * The same glyph as bleOffIcon, but tinted grey instead of COLOR_MAIN.
     */
    val readKeyFromBluetoothDisabledIcon: Drawable by lazy {
        IconicsDrawable(ctx, CommunityMaterial.Icon.cmd_bluetooth_off).apply {
            color(IconicsColor.colorInt(COLOR_GREY))
            size(IconicsSize.dp(DEFAULT_SIZE))
        }
    }

    /**
     * The colors are parsed once, when the companion is first touched; a six-digit "#RRGGBB"
     * string parses to a fully opaque ARGB int.
     */
    companion object {
        val COLOR_MAIN: Int = Color.parseColor("#6D7489")
        val COLOR_BLACK: Int = Color.parseColor("#000000")
        val COLOR_GREY: Int = Color.parseColor("#CCCCCC")
        val COLOR_ACCENT: Int = Color.parseColor("#00A44B")
        /**
         * Given in dp and converted through IconicsSize.dp, so the pixel size scales with screen
         * density: 48 dp is 144 px at 3x density.
         */
        private const val DEFAULT_SIZE = 48
        private const val BIG_SIZE = 128
    }
}
