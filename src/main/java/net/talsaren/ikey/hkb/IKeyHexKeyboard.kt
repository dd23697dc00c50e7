package net.talsaren.ikey.hkb

import android.app.Activity
import android.content.Context
import android.inputmethodservice.Keyboard
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import com.android.inputmethodservice.KeyboardView
import net.talsaren.ikey.hkb.theme.ITheme

/**
 * In-app hex keyboard: shows [keyboardView] in its container in place of the system keyboard while a
 * registered [FixedHexInputEditText] has focus, and types the keys pressed into it.
 */
class IKeyHexKeyboard private constructor(
    private val host: Activity,
    private val keyboardView: KeyboardView,
    private val containerView: ViewGroup,
    theme: ITheme,
) {

    /** the registered input the keyboard types into */
    private var input: FixedHexInputEditText? = null

    init {
        keyboardView.keyboard = Keyboard(host, theme.xmlPadResource())
        keyboardView.onKeyListener = KeyboardView.OnKeyListener { input?.onHexKey(it) }
        containerView.setBackgroundColor(theme.backgroundColor())
        containerView.layoutParams?.let {
            it.height = (theme.containerSizeDp * host.resources.displayMetrics.density).toInt()
            containerView.layoutParams = it
        }
        hide()
    }

    fun registerInput(editText: FixedHexInputEditText) {
        editText.showSoftInputOnFocus = false
        editText.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) show(editText) else hide() }
        // a tap on the focused field brings the keyboard back after back has hidden it
        editText.setOnClickListener { show(editText) }
        if (editText.hasFocus()) show(editText)
    }

    fun unregisterInput(editText: FixedHexInputEditText) {
        editText.onFocusChangeListener = null
        editText.setOnClickListener(null)
        if (input === editText) {
            hide()
            input = null
        }
    }

    /**
     * @return true when the keyboard was shown and is now hidden (the back press is consumed)
     */
    fun onBackPressed(): Boolean {
        if (keyboardView.visibility != View.VISIBLE) return false
        hide()
        return true
    }

    private fun show(editText: FixedHexInputEditText) {
        input = editText
        (host.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(editText.windowToken, 0)
        containerView.visibility = View.VISIBLE
        keyboardView.visibility = View.VISIBLE
    }

    private fun hide() {
        keyboardView.visibility = View.GONE
        containerView.visibility = View.GONE
    }

    class Builder {
        private lateinit var host: Activity
        private lateinit var keyboardView: KeyboardView
        private lateinit var containerView: ViewGroup
        private lateinit var theme: ITheme

        fun withHost(host: Activity) = apply { this.host = host }
        fun withKeyboardView(keyboardView: KeyboardView) = apply { this.keyboardView = keyboardView }
        fun withContainerView(containerView: ViewGroup) = apply { this.containerView = containerView }
        fun withTheme(theme: ITheme) = apply { this.theme = theme }
        fun build() = IKeyHexKeyboard(host, keyboardView, containerView, theme)
    }
}
