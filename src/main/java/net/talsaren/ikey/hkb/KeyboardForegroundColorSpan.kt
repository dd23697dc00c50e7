package net.talsaren.ikey.hkb

import android.text.style.ForegroundColorSpan

/**
 * Text colour span set on the text of a fixed hex field
 */
class KeyboardForegroundColorSpan(foregroundColor: Int) : ForegroundColorSpan(foregroundColor)
