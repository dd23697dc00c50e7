package ru.sylarix.ilock.util.encryption

/**
 * Binary data with a cipher key and an initialization vector in an array:
 * `iv (128 bits) + key (128 bits)`.
 */
data class Secret(
    private val bytes: ByteArray
) {
    init {
        // Exactly 32 bytes, so both 16-byte slices below are always full: the first half is the
        // initialization vector and the second half is the key.
        require(bytes.size == 32) {
            "Bad secret array length ${bytes.size}, should be 32 bytes"
        }
    }

    val initializationVectorBytes: ByteArray by lazy { bytes.copyOfRange(0, 16) }

    /**
     * Copied once on first access; later reads return that same copy, never the backing array.
     */
    val keyBytes: ByteArray by lazy { bytes.copyOfRange(16, 32) }

    // Arrays are compared by content, not by reference.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Secret

        if (!bytes.contentEquals(other.bytes)) return false

        return true
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }

    override fun toString(): String {
        return "Secret(bytes=${bytes.contentToString()})"
    }
}
