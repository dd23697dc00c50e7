/*
 * Styles a compact keypad with white keys on the button drawable, a 268 dp container and a light
 * grey background. It uses the mini_pad layout, and a separate layout when sending is enabled.
 */
package ru.sylarix.ilock.view

import android.content.Context
import android.graphics.Color

import com.android.inputmethodservice.KeyboardViewAttributes

import net.talsaren.ikey.hkb.theme.ITheme

import ru.sylarix.ilock.R

class ILockKeyboardMiniPadTheme(context: Context) : ITheme {

    override val attributes: KeyboardViewAttributes = KeyboardViewAttributes(
        backgroundGradient = context.resources.getDrawable(R.drawable.ilock_hkb_button),
        color = Color.parseColor("#FFFFFF")
    )
    override val containerSizeDp: Int = 268
    override  fun xmlPadResource(): Int = R.xml.mini_pad
    override  fun xmlSendEnabledPadResource(): Int? = R.xml.mini_pad_sendable
    override  fun backgroundColor(): Int = Color.parseColor("#f0f0f0")

}
