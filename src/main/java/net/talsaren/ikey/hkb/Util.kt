package net.talsaren.ikey.hkb

import android.text.Editable

object Util {
    /** Marks up the text of a fixed hex field, e.g. with [KeyboardForegroundColorSpan]s */
    interface FixedHexDecorator {
        fun decorate(source: Editable)
    }

    /** Rewrites the text of a fixed hex field */
    interface FixedHexPostProcessor {
        fun process(source: Editable)
    }
}
