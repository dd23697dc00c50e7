package net.talsaren.ikey.hkb.theme

import com.android.inputmethodservice.KeyboardViewAttributes

/**
 * Look of the hex keyboard
 */
interface ITheme {
    /** style of the keys */
    val attributes: KeyboardViewAttributes
    /** height of the keyboard container, dp */
    val containerSizeDp: Int
    /** keyboard layout, an R.xml resource in Keyboard/Row/Key format */
    fun xmlPadResource(): Int
    /** keyboard layout with a send key, null when there is none */
    fun xmlSendEnabledPadResource(): Int?
    /** colour of the keyboard container */
    fun backgroundColor(): Int
}
