package com.android.inputmethodservice

import android.graphics.drawable.Drawable

/**
 * Style of a [KeyboardView], given as an object instead of XML attributes
 *
 * @param backgroundGradient key background; its state follows the key (pressed or not)
 * @param color key label colour
 * @param labelTextSizeSp key label text size, sp
 */
data class KeyboardViewAttributes(
    val backgroundGradient: Drawable,
    val color: Int,
    val labelTextSizeSp: Float = 24f,
)
