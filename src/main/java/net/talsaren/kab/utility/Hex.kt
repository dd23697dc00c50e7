package net.talsaren.kab.utility

/**
 * Byte array to hex text and back.
 */
object Hex {
    /**
     * Upper-case byte pairs separated by a space, e.g. "AA 1E 00"; null gives "".
     */
    @JvmStatic
    fun toPrettyHexString(bytes: ByteArray?): String =
        bytes?.joinToString(" ") { String.format("%02X", it.toInt() and 0xFF) } ?: ""

    /**
     * Reads pairs of hex digits (either case; blanks between the pairs are skipped). Null when the
     * text is not whole bytes of hex digits.
     */
    @JvmStatic
    fun hexStringToByteArray(hex: String): ByteArray? {
        val digits = hex.filterNot { it.isWhitespace() }
        if (digits.length % 2 != 0) return null
        val bytes = ByteArray(digits.length / 2)
        for (i in bytes.indices) {
            val hi = Character.digit(digits[i * 2], 16)
            val lo = Character.digit(digits[i * 2 + 1], 16)
            if (hi < 0 || lo < 0) return null
            bytes[i] = ((hi shl 4) or lo).toByte()
        }
        return bytes
    }
}
