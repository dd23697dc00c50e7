/*
 * Drives IKeyHexKeyboard through real touch events sent to the centre of keys, which are found by
 * their labels. The single test checks four things. Focusing a registered FixedHexInputEditText
 * shows the keyboard. Digits are grouped in pairs and stop after eight pairs, and backspace and a
 * new digit edit only the last pair. Back hides the keyboard exactly once, and a field that was
 * unregistered no longer receives keys.
 */
package net.talsaren.ikey.hkb

import android.app.Activity
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.android.inputmethodservice.KeyboardView
import net.talsaren.ikey.hkb.theme.ITheme
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import ru.sylarix.ilock.view.ILockKeyboardTheme

/**
 * The hex keyboard as the main activity builds it, typing into the key code field of the key editor.
 */
@RunWith(RobolectricTestRunner::class)
class IKeyHexKeyboardTest {

    @Test
    fun keysTypeHexDigitsIntoTheFocusedFieldUpToItsFixedLength() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val field = FixedHexInputEditText(activity)
        val container = RelativeLayout(activity)
        activity.setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(field)
            addView(container)
        })
        val theme = ILockKeyboardTheme(activity)
        val keyboardView = KeyboardView(activity, theme.attributes)
        // It starts hidden, so the VISIBLE checks after focus prove that the keyboard itself
        // showed the view.
        keyboardView.visibility = View.GONE
        container.addView(keyboardView, RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        val hexKB = IKeyHexKeyboard.Builder()
            .withHost(activity)
            .withKeyboardView(keyboardView)
            .withContainerView(container)
            .withTheme(theme as ITheme)
            .build()

        hexKB.registerInput(field)
        // Nothing is shown yet, so back is not consumed.
        assertFalse(hexKB.onBackPressed())
        field.requestFocus()
        assertEquals(View.VISIBLE, keyboardView.visibility)
        assertEquals(View.VISIBLE, container.visibility)

        // 17 digits: the last one does not fit
        "A2021CB8010000007".forEach { press(keyboardView, it.toString()) }
        assertEquals("A2 02 1C B8 01 00 00 00", field.text.toString())
        press(keyboardView, "\u232B")
        assertEquals("A2 02 1C B8 01 00 00 0", field.text.toString())
        press(keyboardView, "5")
        assertEquals("A2 02 1C B8 01 00 00 05", field.text.toString())

        assertTrue(hexKB.onBackPressed())
        assertEquals(View.GONE, keyboardView.visibility)
        // A second back finds the keyboard already hidden and returns false.
        assertFalse(hexKB.onBackPressed())

        hexKB.unregisterInput(field)
        press(keyboardView, "1")
        assertEquals("A2 02 1C B8 01 00 00 05", field.text.toString())
    }

    private fun press(view: KeyboardView, label: String) {
        // first throws when no key carries the label, so a mistyped label fails the test at once.
        val key = view.keyboard!!.keys.first { it.label == label }
        val x = (key.x + key.width / 2).toFloat()
        val y = (key.y + key.height / 2).toFloat()
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down and an up at the same point and time make a tap. Each event is recycled after
            // dispatch because obtain takes it from a shared pool.
            val event = MotionEvent.obtain(time, time, action, x, y, 0)
            view.dispatchTouchEvent(event)
            event.recycle()
        }
    }
}
