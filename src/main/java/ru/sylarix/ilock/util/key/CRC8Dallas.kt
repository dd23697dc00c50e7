package ru.sylarix.ilock.util.key

/**
 * Dallas/Maxim 1-Wire CRC-8 (polynomial x^8 + x^5 + x^4 + 1, bits taken low first, start value 0), as
 * in the last byte of an iButton ROM code.
 *
 * @param doubleXor true: each data bit is xored into the register, then the polynomial (two XORs per
 * bit); false: the whole byte is xored into the register first. Both forms give the same value.
 */
class CRC8Dallas(private val doubleXor: Boolean) {

    private var crc = 0

    val value: Long
        get() = crc.toLong()

    fun reset() {
        crc = 0
    }

    fun update(bytes: ByteArray) {
        for (b in bytes) {
            var data = b.toInt() and 0xFF
            if (!doubleXor) crc = crc xor data
            repeat(8) {
                val mix = if (doubleXor) (crc xor data) and 1 else crc and 1
                crc = crc ushr 1
                if (mix != 0) crc = crc xor 0x8C
                data = data ushr 1
            }
        }
    }
}
