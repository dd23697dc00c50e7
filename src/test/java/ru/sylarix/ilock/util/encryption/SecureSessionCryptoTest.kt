package ru.sylarix.ilock.util.encryption

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import ru.sylarix.ilock.device.ilock.Protocol
import ru.sylarix.ilock.util.extension.startsWith

/**
 * The lock session's crypto as the user handshake uses it: ECDH on secp256k1 gives both sides the same
 * 32-byte secret, its halves are IV and key, and the CFB register is shared by both directions.
 */
class SecureSessionCryptoTest {

    @Test
    fun bothSidesAgreeOnTheSessionAndReadEachOther() {
        val app = ECDHSession()
        val lock = ECDHSession()
        val appSecret = app.generateSecret(lock.publicKeyAsBytes(false))
        val lockSecret = lock.generateSecret(app.publicKeyAsBytes(false))
        assertEquals(32, appSecret.size)
        assertArrayEquals(appSecret, lockSecret)

        val appSession = AESSession(Secret(appSecret))
        val lockSession = AESSession(Secret(lockSecret))

        // confirmation: header and the lock's 16-byte nonce, padded to two blocks
        val nonce = ByteArray(16) { (it * 7).toByte() }
        val request = appSession.encryptAll(Protocol.UserAuthorization.ARQH2 + nonce)
        assertEquals(32, request.size)
        val readByLock = lockSession.decryptAll(request)
        assertArrayEquals(Protocol.UserAuthorization.ARQH2 + nonce, readByLock.copyOf(20))

        // the reply is chained on the last request block on both sides
        val reply = lockSession.encryptAll(Protocol.UserAuthorization.ARSH2)
        assertEquals(16, reply.size)
        assertTrue(appSession.decryptAll(reply).startsWith(Protocol.UserAuthorization.ARSH2))
    }

    @Test
    fun sessionRulesRefuseWrongSizes() {
        val secret = Secret(ByteArray(32) { it.toByte() })
        assertArrayEquals(ByteArray(16) { it.toByte() }, secret.initializationVectorBytes)
        assertArrayEquals(ByteArray(16) { (it + 16).toByte() }, secret.keyBytes)
        assertThrows(IllegalArgumentException::class.java) { Secret(ByteArray(31)) }
        assertThrows(IllegalArgumentException::class.java) { AESSession(secret).decryptAll(ByteArray(20)) }
        assertThrows(IllegalArgumentException::class.java) { AESSession(ByteArray(16), ByteArray(8)) }
    }
}
