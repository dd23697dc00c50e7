/*
 * Creates a fresh EC key pair on a named curve when constructed, and derives shared secrets from a
 * peer's encoded public point. The companion init runs once, before any instance init, and puts
 * BouncyCastle first among providers under the name that every lookup here uses. generateSecret
 * decodes the peer's point on the same curve and runs the agreement with this pair's private key.
 */
package ru.sylarix.ilock.util.encryption

import org.bouncycastle.jce.ECNamedCurveTable
import org.bouncycastle.jce.interfaces.ECPublicKey
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.jce.spec.ECPublicKeySpec
import org.bouncycastle.math.ec.ECPoint
import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Security
import java.security.spec.ECGenParameterSpec
import javax.crypto.KeyAgreement

//
// ECDH key agreement, on the secp256k1 curve by default
//
class ECDHSession constructor(curveTableParameterName: String? = CTPN) {

    /**
     * A null argument falls back to the default curve name.
     */
    private val curveTableParameterName = curveTableParameterName ?: CTPN

    val keyPair: KeyPair

    private fun loadPublicKey(data: ByteArray): PublicKey {
        val params = ECNamedCurveTable.getParameterSpec(curveTableParameterName)
        // Accepts either the compressed or the uncompressed form that publicKeyAsBytes produces.
        val point: ECPoint = params.curve.decodePoint(data)
        val dhPublicKeySpec: ECPublicKeySpec = ECPublicKeySpec(point, params)
        val keyFactory: KeyFactory = KeyFactory.getInstance(ALGORITHM, PROVIDER)
        return keyFactory.generatePublic(dhPublicKeySpec)
    }

    fun generateSecret(publickKeysBytes: ByteArray): ByteArray {
        val keyAgreement: KeyAgreement = KeyAgreement.getInstance(ALGORITHM, PROVIDER)
        keyAgreement.init(keyPair.private)
        val bobPubKey = loadPublicKey(publickKeysBytes)
        keyAgreement.doPhase(bobPubKey, true)
        return keyAgreement.generateSecret()
    }

    fun publicKeyAsBytes(compress: Boolean): ByteArray {
        // On secp256k1 the compressed form is 33 bytes and the uncompressed form is 65 bytes.
        return (keyPair.public as ECPublicKey).q.getEncoded(compress)
    }

    companion object {
        private const val ALGORITHM = "ECDH"
        private const val PROVIDER = "BC"
        private const val CTPN = "secp256k1"
        init {
            Security.removeProvider(PROVIDER)
            Security.insertProviderAt(BouncyCastleProvider(), 1)
        }
    }

    init {
        Security.addProvider(BouncyCastleProvider())
        val generator = KeyPairGenerator.getInstance(ALGORITHM, PROVIDER)
        generator.initialize(ECGenParameterSpec(this.curveTableParameterName), SecureRandom())
        keyPair = generator.generateKeyPair()
    }
}
