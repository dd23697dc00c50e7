package ru.sylarix.ilock.view

import android.graphics.Color
import android.text.SpannableStringBuilder
import net.talsaren.ikey.hkb.KeyboardForegroundColorSpan
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Key codes with the 1-Wire CRC byte first: Maxim's example ROM 02 1C B8 01 00 00 00 has CRC A2.
 */
@RunWith(RobolectricTestRunner::class)
class DallasKeyFormatterTest {

    private val formatter = DallasKeyFormatter(Color.GREEN, Color.RED)

    private fun crcColour(text: String): Int = SpannableStringBuilder(text).also { formatter.decorate(it) }
        .getSpans(0, 2, KeyboardForegroundColorSpan::class.java).single().foregroundColor

    private fun processed(text: String): String = SpannableStringBuilder(text).also { formatter.process(it) }.toString()

    @Test
    fun crcByteIsCheckedAndWritten() {
        assertEquals(Color.GREEN, crcColour("A2 02 1C B8 01 00 00 00"))
        assertEquals(Color.RED, crcColour("A3 02 1C B8 01 00 00 00"))
        assertEquals("A2 02 1C B8 01 00 00 00", processed("00 02 1C B8 01 00 00 00"))
        // CRC 0x01 keeps two digits
        assertEquals("01 02 1C B8 01 00 00 0C", processed("FF 02 1C B8 01 00 00 0C"))
    }
}
