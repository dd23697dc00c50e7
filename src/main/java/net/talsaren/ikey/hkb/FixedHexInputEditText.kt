package net.talsaren.ikey.hkb

import android.content.Context
import android.inputmethodservice.Keyboard
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * Field of at most [FIXED_DIGITS] hex digits, shown upper-case in pairs separated by a space
 * ("A2 02 1C"). Any text set is reduced to its hex digits; [IKeyHexKeyboard] types into it.
 */
class FixedHexInputEditText : AppCompatEditText {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                if (formatting) return
                val digits = hexDigits(s)
                val formatted = format(digits)
                if (formatted == s.toString()) return
                val cursor = minOf(hexDigits(s.subSequence(0, maxOf(selectionEnd, 0))).length, digits.length)
                formatting = true
                s.replace(0, s.length, formatted)
                formatting = false
                setSelection(position(cursor))
            }
        })
    }

    /**
     * Types the hex digit [primaryCode] (a character code) at the cursor while the field holds fewer
     * than [FIXED_DIGITS]; [Keyboard.KEYCODE_DELETE] removes the digit before the cursor.
     */
    internal fun onHexKey(primaryCode: Int) {
        val text = text ?: return
        val digits = StringBuilder(hexDigits(text))
        var cursor = hexDigits(text.subSequence(0, maxOf(selectionEnd, 0))).length
        if (primaryCode == Keyboard.KEYCODE_DELETE) {
            if (cursor == 0) return
            digits.deleteCharAt(--cursor)
        } else {
            val c = primaryCode.toChar().uppercaseChar()
            if (c !in HEX || digits.length >= FIXED_DIGITS) return
            digits.insert(cursor++, c)
        }
        setText(format(digits))
        setSelection(position(cursor))
    }

    /** position in the formatted text after [digitCount] digits */
    private fun position(digitCount: Int) = if (digitCount == 0) 0 else digitCount + (digitCount - 1) / 2

    private fun hexDigits(s: CharSequence) = s.toString().uppercase().filter { it in HEX }.take(FIXED_DIGITS)

    private fun format(digits: CharSequence) = digits.chunked(2).joinToString(" ")

    companion object {
        /** an 8-byte key */
        const val FIXED_DIGITS = 16
        private const val HEX = "0123456789ABCDEF"
    }
}
