/*
 * Defines lock commands. Each subclass supplies request bytes, a validator that sorts a response
 * into OK, ERROR or UNKNOWN, and an operation code, so a caller can send the request and judge the
 * reply without knowing its bytes. The authorization classes hold only header patterns and sizes
 * for two-step exchanges.
 */
package ru.sylarix.ilock.device.ilock

import ru.sylarix.ilock.util.extension.startsWith

sealed class Protocol {

    abstract fun request(): ByteArray

    abstract fun validator(): ResponseValidator

    abstract fun operation(): Int

    /**
     * Decides from raw response bytes alone; UNKNOWN means the bytes fit neither the success nor
     * the failure pattern.
     */
    interface ResponseValidator {

        enum class Type {
            OK, ERROR, UNKNOWN
        }

        fun validate(responseBytes: ByteArray): Type
    }

    class OpenDoor : Protocol() {

        override fun validator(): ResponseValidator {
            return object : ResponseValidator {
                override fun validate(responseBytes: ByteArray): ResponseValidator.Type {
                    // Length is checked first: both patterns are five bytes, so a shorter reply
                    // such as four bytes is UNKNOWN before any prefix test.
                    return if (responseBytes.size < OPEN_DOOR_RESPONSE_OPENED.size) {
                        ResponseValidator.Type.UNKNOWN
                    } else if (responseBytes.startsWith(OPEN_DOOR_RESPONSE_OPENED)) {
                        ResponseValidator.Type.OK
                    } else if (responseBytes.startsWith(OPEN_DOOR_RESPONSE_REFUSED)) {
                        ResponseValidator.Type.ERROR
                    } else {
                        ResponseValidator.Type.UNKNOWN
                    }
                }

            }
        }

        override fun request(): ByteArray {
            return OPEN_DOOR_REQUEST
        }

        override fun operation(): Int {
            return OPEN_DOOR_OPERATION
        }

        companion object {
            val OPEN_DOOR_REQUEST = byteArrayOf(0xAA.toByte(), 0x06, 0x00, 0x00)
            val OPEN_DOOR_RESPONSE_OPENED = byteArrayOf(0x55, 0x06, 0x00, 0x01, 0x00)
            val OPEN_DOOR_RESPONSE_REFUSED = byteArrayOf(0x55, 0x06, 0x00, 0x01, 0xFF.toByte())
        }
    }

    class UserAuthorization {
        companion object {
            @JvmStatic
            val ARQH1 = intArrayOf(0xAA, 0x0A, 0x00, 0x40)
            @JvmStatic
            val ARSH1 = byteArrayOf(0x55, 0x0A, 0x00, 0x50)
            @JvmStatic
            val ARQH2 = byteArrayOf(0xAA.toByte(), 0x0A, 0x00, 0x10)
            @JvmStatic
            val ARSH2 = byteArrayOf(0x55, 0x0A, 0x00, 0x01, 0x00)

            @JvmStatic
            fun isAuth0Response(bytes: ByteArray): Boolean {
                // Both conditions must hold: an 85-byte reply with the right header, or an 84-byte
                // reply with another header, returns false.
                return bytes.size == ILOCK_AUTH_S1_RESPONSE_SIZE && bytes.startsWith(ARSH1)
            }

            const val ILOCK_AUTH_S1_RESPONSE_SIZE: Int = 0x54//84
            const val ILOCK_AUTH_S2_RESPONSE_SIZE: Int = 0x10//16
        }
    }

    class AdminAuthorization {
        companion object {
            @JvmStatic
            val ARQH1 = intArrayOf(0xAA, 0x08, 0x00, 0x40)
            @JvmStatic
            val ARSH1 = byteArrayOf(0x55, 0x08, 0x00, 0x40)

            @JvmStatic
            val ARQH2 = byteArrayOf(0xAA.toByte(), 0x08, 0x00, 0x10)

            @JvmStatic
            val PWD_CONFIRMATION = byteArrayOf(0x55, 0x08, 0x00, 0x01, 0x00)

            /**
             * Evaluates to 68.
             */
            const val OPEN_KEY_PACKET_SIZE = 70 - 2
            const val ENCRYPTED_CHUNK_SIZE = 16
        }
    }

    companion object {
        /**
         * OpenDoor.operation returns this shared value.
         */
        const val OPEN_DOOR_OPERATION = 0xE1
    }
}
