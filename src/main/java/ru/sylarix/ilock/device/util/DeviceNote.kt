/*
 * Wraps the raw bytes of a device note. The first byte tags the charset and the remaining bytes
 * are the text, decoded lazily for toString. The companion maps tag bytes to charsets in both
 * directions and builds notes from bytes or strings.
 */
package ru.sylarix.ilock.device.util

import java.nio.charset.Charset

class DeviceNote(private val bytes: ByteArray) {

    /**
     * With no bytes, or only the tag byte, the text is empty.
     */
    private val str: String by lazy {
        if (bytes.isEmpty() || bytes.size == 1) {
            ""
        } else {
            val stringBytes = bytes.copyOfRange(1, bytes.size)
            val charset = charsetForByte(bytes[0])
            String(stringBytes, charset)
        }
    }

    fun toByteArray() = bytes

    /**
     * Falls back to the ASCII tag when the array is empty.
     */
    fun getEncodingByte(): Byte = if (bytes.isEmpty()) CHARSET_ASCII else bytes[0]
    fun getEncoding() = charsetForByte(getEncodingByte())

    override fun toString(): String = str

    /**
     * Compares notes by array content, so two notes built separately from the same bytes are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is DeviceNote) return false
        return bytes.contentEquals(other.bytes)
    }


    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }

    companion object {
        const val CHARSET_ASCII: Byte = 0x83.toByte()
        const val CHARSET_WIN_1251: Byte = 0x82.toByte()

        const val NOTE_SIZE_IN_BYTES = 31

        private val WIN1251: Charset = Charset.forName("Windows-1251")

        /**
         * Any tag other than the Windows-1251 tag decodes as US-ASCII.
         */
        fun charsetForByte(charsetByte: Byte) = when (charsetByte) {
            CHARSET_WIN_1251 -> WIN1251
            else -> Charsets.US_ASCII
        }

        /**
         * Any charset other than Windows-1251 gets the ASCII tag.
         */
        fun byteForCharset(charset: Charset) = when (charset) {
            WIN1251 -> CHARSET_WIN_1251
            Charsets.US_ASCII -> CHARSET_ASCII
            else -> CHARSET_ASCII
        }

        /**
         * An empty array becomes a note holding only the Windows-1251 tag.
         */
        fun deviceNoteForBytes(bytes: ByteArray) =
            if (bytes.isEmpty()) DeviceNote(byteArrayOf(CHARSET_WIN_1251)) else DeviceNote(bytes)

        /**
         * The tag byte comes first, then the encoded text; "ab" in US-ASCII gives three bytes.
         */
        fun deviceNoteForString(note: String, charset: Charset = WIN1251) =
            DeviceNote(byteArrayOf(byteForCharset(charset), *note.toByteArray(charset)))

        fun deviceNoteForString(note: String, charsetByte: Byte = CHARSET_WIN_1251) =
            DeviceNote(byteArrayOf(charsetByte, *note.toByteArray(charsetForByte(charsetByte))))
    }
}
