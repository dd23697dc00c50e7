package net.talsaren.kab.utility

object Hex {
    /**
     * @return the bytes of pairs of hex digits (either case, white space ignored), null when the text
     * holds anything else or an odd number of digits
     */
    fun hexStringToByteArray(hex: String): ByteArray? {
        val digits = hex.filterNot { it.isWhitespace() }
        if (digits.length % 2 != 0) return null
        return ByteArray(digits.length / 2) {
            val high = Character.digit(digits[2 * it], 16)
            val low = Character.digit(digits[2 * it + 1], 16)
            if (high < 0 || low < 0) return null
            ((high shl 4) or low).toByte()
        }
    }
}
