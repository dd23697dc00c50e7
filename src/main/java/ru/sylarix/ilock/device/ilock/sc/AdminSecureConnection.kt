package ru.sylarix.ilock.device.ilock.sc

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext

import net.talsaren.kab.result.WriteResult

import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.device.ilock.Protocol
import ru.sylarix.ilock.device.kco.base.operation.WaitBleNotificationOperation
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.util.encryption.AESSession
import ru.sylarix.ilock.util.encryption.ECDHSession
import ru.sylarix.ilock.util.encryption.Secret
import ru.sylarix.ilock.util.extension.startsWith
import ru.sylarix.ilock.util.extension.toPrettyString
import ru.sylarix.ilock.util.log.ILogger

/**
 * Admin handshake: ECDH key exchange with the device, then the password sent encrypted under the
 * derived AES key. Returns the AES session only after the device confirms the password, otherwise
 * null.
 */
class AdminSecureConnection(val connectionSession: ILockConnectionLiveData, private val l: ILogger, val password: String) : SecureConnection {
    override suspend fun connect(iLock: ILock): AESSession? {
        try {
            l.setTag("AdminAuth")
            //Create ECDH private/public key pair
            val ecdhPair = ECDHSession()
            // Public key bytes; the first byte is skipped when copying below
            val ecdh = ecdhPair.publicKeyAsBytes(false)
            // Prepare package for iLock to know we want to create secure session using pair we just generated
            val arqH1pack = ByteArray(Protocol.AdminAuthorization.OPEN_KEY_PACKET_SIZE)
            // Layout: bytes 0-3 are ARQH1 and bytes 4-67 are ecdh[1..64]. For example, i=4 takes
            // ecdh[1] and i=67 takes ecdh[64], so ecdh must hold at least 65 bytes.
            for (i in 0 until Protocol.AdminAuthorization.OPEN_KEY_PACKET_SIZE) {
                if (i < 4) {//Copy iLock's predefined array to begin
                    arqH1pack[i] = Protocol.AdminAuthorization.ARQH1[i].toByte()
                } else {//Add public ECDH bytes at the end
                    arqH1pack[i] = ecdh[i - 3]
                }
            }
            //Send the public key package to the device
            val publicPackageRequestResult = iLock.gattFacade().write(ILock.DEVICE_WRITE_CHAR.asTarget(), arqH1pack, 2L, TimeUnit.SECONDS)
            // Every failure branch follows the same order: notify connectionSession on the main
            // dispatcher, mark the lock's secured routine as failed, then return null.
            if (publicPackageRequestResult !is WriteResult.WriteSuccess) {
                l.e("AdminAuth: Failed to send public package: ${publicPackageRequestResult.javaClass.simpleName}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
            //Wait for response
            val publicPackageResponse = WaitBleNotificationOperation(iLock.gattFacade().notificationChannel.openSubscription()).run(5L, TimeUnit.SECONDS)
            // Only an exact 68-byte reply is accepted. Copying bytes 3..67 below gives 65 bytes,
            // and byte 3 is then replaced by 0x04, leaving the 64 device key bytes behind that
            // prefix.
            if (publicPackageResponse.size != Protocol.AdminAuthorization.OPEN_KEY_PACKET_SIZE || !publicPackageResponse.startsWith(Protocol.AdminAuthorization.ARSH1)) {
                l.e("AdminAuth: received bytes are not public exchange bytes: ${publicPackageResponse.toPrettyString()}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
            // Take the device public key from the response, skipping the header
            val publicDeviceKey = publicPackageResponse.copyOfRange(3, 68)
            // Key bytes are expected to start with the 04 prefix byte
            publicDeviceKey[0] = 0x04.toByte()
            // Generate the secret with this key
            val derivedSecret = Secret(ecdhPair.generateSecret(publicDeviceKey))
            // Create session for object with derived secret
            val aesSession = AESSession(derivedSecret)
            //Secure session must exist before sending the password
            if (connectionSession.value == null) {
                l.e("AdminAuth: secure session does not exits!")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
            //Send encrypted password
            val byteArray = ByteArray(16)
            //Pad password with zeros to 16 bytes
            val byteString = password.toByteArray(Charsets.US_ASCII)
            // Bytes after the password stay zero. A password longer than 16 characters overruns
            // byteArray and throws, ending in the Throwable catch.
            for (i in 0 until password.length) {
                byteArray[i] = byteString[i]
            }
            // Encrypt ARQH2 header with the padded password using current session
            val passwordConfirmation = aesSession.encryptAll(Protocol.AdminAuthorization.ARQH2 + byteArray)
            // Sending encrypted password to iLock
            val passwordConfirmationResult = iLock.gattFacade().write(ILock.DEVICE_WRITE_CHAR.asTarget(), passwordConfirmation, 2L, TimeUnit.SECONDS)
            if (passwordConfirmationResult !is WriteResult.WriteSuccess) {
                l.e("AdminAuth: Failed to send password package: ${passwordConfirmationResult.javaClass.simpleName}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
            // Wait for password confirmation from iLock to make sure that agreement was successful
            val passwordConfirmationResponse = WaitBleNotificationOperation(iLock.gattFacade().notificationChannel.openSubscription()).run(5L, TimeUnit.SECONDS)
            // Only a reply of exactly 16 bytes is decrypted. Any other size fails before
            // decryption.
            if (passwordConfirmationResponse.size != Protocol.AdminAuthorization.ENCRYPTED_CHUNK_SIZE) {
                l.e("AdminAuth: Failed to create secured session, password confirmation response unexpected size: ${passwordConfirmationResponse.size}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
            val decryptedResponse = aesSession.decryptAll(passwordConfirmationResponse)
            // Session state and the stored password change only here, after the device's
            // confirmation decrypts with the shared key.
            if (decryptedResponse.startsWith(Protocol.AdminAuthorization.PWD_CONFIRMATION)) {
                withContext(Dispatchers.Main) {
                    connectionSession.setBootloader(false)
                    connectionSession.securedSessionCreated()
                    connectionSession.setPassword(password)
                }
                return aesSession
            } else {
                l.e("AdminAuth: Failed to create secured session, password confirmation has unexpected header: ${decryptedResponse.toPrettyString()}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }
        } catch (ce: TimeoutCancellationException) {
            withContext(Dispatchers.Main) {
                connectionSession.failedToCreateSecuredSession()
            }
            iLock.setErrorForSecuredRoutine()
            return null
        } catch (thr: Throwable) {
            l.e("AdminAuth: Failed to create secured session, see exception details", thr)
            withContext(Dispatchers.Main) {
                connectionSession.failedToCreateSecuredSession()
            }
            iLock.setErrorForSecuredRoutine()
            return null
        }
    }
}
