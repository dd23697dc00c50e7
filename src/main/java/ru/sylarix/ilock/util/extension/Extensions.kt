/*
 * Top-level extensions for byte-level work: copying arrays into place, reading and setting single
 * bits, decoding a two-byte value, prefix checks, and rendering values as uppercase hex text from
 * one shared digit table.
 */
package ru.sylarix.ilock.util.extension

import java.nio.ByteBuffer

    /**
     * Copies bytes into this array from offset on; a destination shorter than offset plus
     * bytes.size throws out of bounds.
     */
    fun ByteArray.put(bytes: ByteArray, offset: Int = 0) {
        require(offset >= 0) { "Offset can not be negative" }
        for (i in offset until offset + bytes.size) {
            this[i] = bytes[i - offset]
        }
    }

    /**
     * Only positive values count as true; zero and negatives are false.
     */
    fun Int.toBoolean(): Boolean {
        return this > 0
    }

    fun Boolean.toInt(): Int {
        return if (this) 1 else 0
    }

    /**
     * Sets the bit when bitValue is positive, else clears it; e.g. 0x00 with position 3 and 1
     * gives 0x08.
     */
    fun Byte.applyBitAt(position: Int, bitValue: Int): Byte {
        require(position in 0..7) { "Position should be in 0..7!" }
        return (if (bitValue.toBoolean()) this.toInt() or (1 shl position)
        else this.toInt() and (1 shl position).inv()).toByte()
    }

    fun Byte.bitAt(position: Int): Int {
        require(position in 0..7) { "Position should be in 0..7!" }
        return (this.toInt() ushr position) and 1
    }

    /**
     * Element 0 is the low byte and element 1 the high byte, read unsigned: {0x34, 0x12} gives
     * 0x1234 (4660).
     */
    fun ByteArray.shortBytesToBigIndian(): Int {
        require(this.size == 2) {
            "Wrong size, expected 2, provided: ${this.size}"
        }
        return ByteBuffer.allocate(4).apply {
            put(byteArrayOf(0, 0, this@shortBytesToBigIndian[1], this@shortBytesToBigIndian[0]))
        }.getInt(0)
    }

    /**
     * An empty prefix always matches.
     */
    fun ByteArray.startsWith(byteArray: ByteArray): Boolean {
        if (byteArray.size > this.size) return false
        for (i in byteArray.indices) {
            if (byteArray[i] != this[i])
                return false
        }
        return true
    }

    /**
     * Keeps only the low 8 bits, so 255 becomes -1.
     */
    fun IntArray.mapAsBytes(): ByteArray {
        return this.map { it.toByte() }.toByteArray()
    }

    /**
     * Only 0..255 indexes within the 16-entry table; 171 gives "0xAB".
     */
    fun Int.hexString0x(): String {
        val hexChars = charArrayOf('0', '0')
        hexChars[0] = hexArray[this.ushr(4)]
        hexChars[1] = hexArray[this and 0x0F]
        return "0x${hexChars[0]}${hexChars[1]}"
    }

    fun Int.hexString(): String {
        val hexChars = charArrayOf('0', '0')
        hexChars[0] = hexArray[this.ushr(4)]
        hexChars[1] = hexArray[this and 0x0F]
        return "${hexChars[0]}${hexChars[1]}"
    }

    fun ByteArray.toPrettyString0x(): String {
        return joinToString(prefix = "{", postfix = "}") {
            // Masking maps negative bytes to 0..255, so -1 prints as 0xFF, giving text like
            // "{0x01, 0xFF}".
            val b = it.toInt() and 0xFF
            b.hexString0x()
        }
    }

    fun IntArray.toPrettyString0x(): String {
        return joinToString(prefix = "{", postfix = "}") {
            it.hexString0x()
        }
    }

    fun ByteArray.toPrettyString(): String {
        return joinToString(prefix = "{", postfix = "}") {
            val b = it.toInt() and 0xFF
            b.hexString()
        }

    }

    private val hexArray = "0123456789ABCDEF".toCharArray()
    /**
     * Input is uppercased first so lowercase digits are kept: "a1-b2" gives "A1B2".
     */
    fun String.hexDigitsOnly(): String =
        buildString {
            for (c in uppercase()) {
                if (c in hexArray) {
                    append(c)
                }
            }
        }
