/*
 * Checks and fills in the leading CRC byte of a hex key ID held in an Editable. Both methods strip
 * spaces, colons and dashes, parse the hex into bytes, reset the shared CRC8Dallas and feed it
 * every byte after the first. decorate colors the first two characters by whether they match that
 * CRC, and process overwrites them with it. Any exception is printed and leaves the text as it
 * was.
 */
package ru.sylarix.ilock.view

import android.text.Editable
import android.text.Spanned

import net.talsaren.ikey.hkb.KeyboardForegroundColorSpan
import net.talsaren.ikey.hkb.Util
import net.talsaren.kab.utility.Hex

import ru.sylarix.ilock.util.key.CRC8Dallas

/**
 * Formatter for key IDs in Dallas format: the first byte holds the CRC8 of the rest
 */
class DallasKeyFormatter(private val okColor: Int
                         , private val wrongColor: Int
) : Util.FixedHexDecorator, Util.FixedHexPostProcessor {

    private val crc8Dallas = CRC8Dallas(doubleXor = true)

    override fun decorate(source: Editable) {
        try {
            // check crc sum
            val hex = source.toString().replace(" ", "").replace(":", "").replace("-", "")
            val byteBuff = Hex.hexStringToByteArray(hex)
            crc8Dallas.reset()
            crc8Dallas.update(byteBuff!!.copyOfRange(1, byteBuff.size))
            val computedCRC8 = crc8Dallas.value
            // The stored CRC is read from the first two raw characters, so the text must start
            // with two hex digits before any separator.
            val sourceCRC8 = source.subSequence(0, 2).toString().toLong(16)
            if (sourceCRC8 == computedCRC8)
            // right crc
                source.setSpan(KeyboardForegroundColorSpan
                        (foregroundColor = okColor)
                        , 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            else
            // wrong crc
                source.setSpan(KeyboardForegroundColorSpan
                (foregroundColor = wrongColor)
                        , 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun process(source: Editable) {
        try {
            // replace the first two chars with the computed crc sum
            val hex = source.toString().replace(" ", "").replace(":", "").replace("-", "")
            val byteBuff = Hex.hexStringToByteArray(hex)
            crc8Dallas.reset()
            crc8Dallas.update(byteBuff!!.copyOfRange(1, byteBuff.size))
            val str = java.lang.Long.toHexString(crc8Dallas.value).uppercase()
            // Pads the CRC to two digits. For example, a CRC of 0x7 gives "7", which is written as
            // "07", so exactly two characters replace the old ones.
            val complement = if (str.length < 2) "0${str}" else str
            source.replace(0,2,complement)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
