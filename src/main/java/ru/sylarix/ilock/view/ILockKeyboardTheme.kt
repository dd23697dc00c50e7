/*
 * Gives the same key drawable, white key color, 268 dp container and light grey background as the
 * mini pad theme. It points at the modern hex keyboard layouts instead, one of them used when
 * sending is enabled.
 */
package ru.sylarix.ilock.view

import android.content.Context
import android.graphics.Color

import com.android.inputmethodservice.KeyboardViewAttributes

import net.talsaren.ikey.hkb.theme.ITheme

import ru.sylarix.ilock.R

/**
 * Basic theme
 */
class ILockKeyboardTheme(context: Context) : ITheme {

    override val attributes: KeyboardViewAttributes = KeyboardViewAttributes(
        backgroundGradient = context.resources.getDrawable(R.drawable.ilock_hkb_button),
        color = Color.parseColor("#FFFFFF")
    )
    override val containerSizeDp: Int = 268
    override  fun xmlPadResource(): Int = R.xml.hex_keyboard_modern_pad
    override  fun xmlSendEnabledPadResource(): Int? = R.xml.hex_keyboard_modern_send_pad
    override  fun backgroundColor(): Int = Color.parseColor("#f0f0f0")
}
