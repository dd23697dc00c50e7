/*
 * Encrypts and decrypts with a 16-byte AES key under a configurable cipher transformation, working
 * in 16-byte blocks. Given a 16-byte init vector, the session chains blocks itself. Each block
 * re-initialises the cipher with the current iv, and that block's ciphertext becomes the next iv
 * on both sides, so matching encrypt and decrypt calls must handle the same blocks in the same
 * order. Without an init vector the cipher gets the key alone. All cipher use and every iv change
 * run under one monitor.
 */
package ru.sylarix.ilock.util.encryption

import ru.sylarix.ilock.util.extension.mapAsBytes
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.LinkedList
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class AESSession(initVector: ByteArray?, key: ByteArray, cipherParams: String = "AES/CFB/NoPadding") {

    /**
     * Copy of the key, so later changes to the caller's array do not reach it.
     */
    val secretBytes: ByteArray

    /**
     * Used only to fill short blocks with padding bytes. It is seeded with the init vector, or
     * with UUID bytes when there is none.
     */
    private val rnd = SecureRandom(initVector ?: rndIVSalt())
    private val cipher: Cipher = Cipher.getInstance(cipherParams)
    /**
     * Serves only as the monitor for synchronized, and its boolean value is never read.
     */
    private val lock = AtomicBoolean(true)
    private val secret: SecretKeySpec
    /**
     * Null selects the no-IV mode; otherwise it holds the chaining value for the next block.
     */
    private var iv: IvParameterSpec?

    @Suppress("unused")
    constructor(initVector: IntArray, key: IntArray) : this(initVector.mapAsBytes(), key.mapAsBytes())

    @Suppress("unused")
    constructor(secret: Secret) : this(secret.initializationVectorBytes, secret.keyBytes)

    private fun rndIVSalt(): ByteArray {
        val uuid = UUID.randomUUID()
        val byteBuffer = ByteBuffer.wrap(ByteArray(16))
        byteBuffer.putLong(uuid.leastSignificantBits)
        byteBuffer.putLong(uuid.mostSignificantBits)
        return byteBuffer.array()
    }

    fun encryptAll(data: ByteArray): ByteArray {
        val out = LinkedList<Byte>()
        // A short last chunk is padded to 16 bytes, so 20 input bytes give chunks of 16 and 4 and
        // produce 32 output bytes. decryptAll does not remove the random tail.
        data.toList().chunked(16) { it.toByteArray() }.forEach { block ->
            out.addAll(encrypt(block).asList())
        }
        return out.toByteArray()
    }

    private fun encrypt(block: ByteArray): ByteArray {
        synchronized (lock) {
            if (iv != null) {
                if (block.size > 16) {
                    throw IllegalArgumentException("Wrong block size: {" + block.size + "} (16 or less bytes required)!")
                }

                cipher.init(Cipher.ENCRYPT_MODE, secret, iv)
                val encData = cipher.doFinal(appendGeneratedBytesIfNescessary(block))
                // The new iv is the ciphertext just produced, which matches what decrypt stores
                // from its input.
                iv = IvParameterSpec(encData)
                return encData

            } else {
                cipher.init(Cipher.ENCRYPT_MODE, secret)
                return cipher.doFinal(block)
            }
        }
    }

    @Suppress("unused")
    fun encryptECB(block: ByteArray): ByteArray {
        synchronized (lock) {
            cipher.init(Cipher.ENCRYPT_MODE, secret)
            return cipher.doFinal(block)
        }
    }

    @Suppress("unused")
    fun encrypt(block: IntArray): ByteArray {
        return encrypt(block.mapAsBytes())
    }


    fun decryptAll(data: ByteArray): ByteArray {
        val out = LinkedList<Byte>()
        data.toList().chunked(16) { it.toByteArray() }.forEach { block ->
            out.addAll(decrypt(block).asList())
        }
        return out.toByteArray()
    }

    fun decrypt(block: ByteArray): ByteArray {
        synchronized (lock) {
            if (iv != null) {
                if (block.size != 16) {
                    throw IllegalArgumentException("Wrong block size: {" + block.size + "} (16 bytes required)!")
                }

                    cipher.init(Cipher.DECRYPT_MODE, secret, iv)
                    // The cipher has already taken the old iv, so the incoming ciphertext is kept
                    // as the next one.
                    iv = IvParameterSpec(block)
                    return cipher.doFinal(block)
                }
            else {
                cipher.init(Cipher.DECRYPT_MODE, secret)
                return cipher.doFinal(block)
            }
        }
    }

    @Suppress("unused")
    fun decryptECB(bytes: ByteArray): ByteArray {
        synchronized (lock) {
            cipher.init(Cipher.DECRYPT_MODE, secret)
            return cipher.doFinal(bytes)
        }
    }

    @Suppress("unused")
    fun decrypt(block: IntArray): ByteArray {
        return decrypt(block.mapAsBytes())
    }

    init {
        if (initVector != null) { // without an init vector the cipher is initialized without IV parameters
            if (initVector.size != 16) {
                throw IllegalArgumentException("Wrong init vector size: " + initVector.size + " (16 bytes required)!")
            }
            iv = IvParameterSpec(initVector)
        } else {
            iv = null
        }

        if (key.size != 16) {
            throw IllegalArgumentException("Wrong key size: {" + key.size + "} (16 bytes required)!")
        }
        secret = SecretKeySpec(key, "AES")
        secretBytes = key.copyOf(key.size)
    }

    private fun appendGeneratedBytesIfNescessary(byteArray: ByteArray): ByteArray {
        // For a 5-byte block this appends 11 random bytes; blocks longer than 16 bytes are
        // rejected before this call.
        val neccessaryNumberOfAddedBytes = 16 - byteArray.size
        if (neccessaryNumberOfAddedBytes == 0) {
            return byteArray
        }
        val remainingBytes = ByteArray(neccessaryNumberOfAddedBytes)
        rnd.nextBytes(remainingBytes)
        return byteArray + remainingBytes
    }
}
