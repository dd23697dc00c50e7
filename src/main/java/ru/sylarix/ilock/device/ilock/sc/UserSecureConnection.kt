/*
 * Runs the user side of an ECDH key exchange with a lock over BLE GATT and returns an AES session
 * built from the shared secret, or null on failure. connect writes a header and the client public
 * key, then waits for a notification holding the device key and a random tail. It derives the AES
 * session from the shared secret, writes ARQH2 plus that tail encrypted, and expects an encrypted
 * reply starting with ARSH2. Every failure path, thrown errors included, reports failure to the
 * live data on Dispatchers.Main, marks the lock's secured routine as errored and returns null.
 */
package ru.sylarix.ilock.device.ilock.sc

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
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
 * Implementation of [SecureConnection] for user
 *
 * @property connectionSession session of connection
 */
class UserSecureConnection(
    private val connectionSession: ILockConnectionLiveData,
    private val l: ILogger,
) : SecureConnection {

    /**
     * Each step must succeed in order; the returned session is the same object that encrypted the
     * confirmation, so later traffic uses the key both sides have just exercised.
     */
    override suspend fun connect(iLock: ILock): AESSession? {
        try {
            l.setTag("UserAuth")

            delay(1000)

            val ecdhSession = ECDHSession()
            val clientPKey = ecdhSession.publicKeyAsBytes(false)

            // 4 header bytes followed by the client public key without its leading format byte
            var sendPackage = ByteArray(68)
            // Index 4 reads clientPKey[1] and index 67 reads clientPKey[64], so the key must be at
            // least 65 bytes; a shorter array throws and lands in the Throwable handler.
            for (i in sendPackage.indices)  {
                sendPackage[i] = if (i < 4) {
                    Protocol.UserAuthorization.ARQH1[i].toByte()
                } else {
                    clientPKey[i - 3]
                }
            }

            // The write is bounded to 2 seconds, and anything other than WriteSuccess counts as
            // failure.
            val result = iLock.gattFacade().write(
                ILock.DEVICE_WRITE_CHAR.asTarget(),
                sendPackage,
                2,
                TimeUnit.SECONDS
            )

            if (result !is WriteResult.WriteSuccess) {
                l.e("UserAuth: Failed to send public package: ${result.javaClass.simpleName}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            // A fresh subscription to the notification channel is opened for this reply, and run
            // waits up to 5 seconds for it.
            val waitBleNotificationOperation = WaitBleNotificationOperation(
                iLock.gattFacade().notificationChannel.openSubscription(),
            )

            val deviceResult = waitBleNotificationOperation.run(5, TimeUnit.SECONDS)

            // The response is validated before slicing, because the fixed offsets below assume
            // this layout.
            if (!Protocol.UserAuthorization.isAuth0Response(deviceResult)) {
                l.e("UserAuth: received bytes are not public exchange bytes: ${deviceResult.toPrettyString()}")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            // Bytes 3 to 67 form a 65-byte key whose first byte is replaced with 0x04, the
            // uncompressed-point prefix, before use in ECDH.
            val publicKey = deviceResult.copyOfRange(
                3,
                68
            ).let {
                it[0] = 0x04.toByte()
                it
            }
            // Everything after byte 67 is the device's random tail; a 100-byte response gives 32
            // bytes here, and a 68-byte one gives an empty array.
            val randomKey = deviceResult.copyOfRange(
                68,
                deviceResult.size
            )

            val sharedSecret =  ecdhSession.generateSecret(publicKey)
            val secret = Secret(sharedSecret)
            val cryptoSession = AESSession(secret)

            // A missing live data value aborts the exchange, even though the shared secret has
            // already been computed.
            if (connectionSession.value == null) {
                l.e("UserAuth: secure session does not exits!")
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            // write confirmation package
            sendPackage = byteArrayOf(
                *Protocol.UserAuthorization.ARQH2,
                *randomKey
            )
            // The whole package, header and echoed random bytes together, is encrypted with the
            // new session, so the reply only matches if both sides derived the same secret.
            sendPackage = cryptoSession.encryptAll(sendPackage)

            val confirmationResult = iLock.gattFacade().write(
                ILock.DEVICE_WRITE_CHAR.asTarget(),
                sendPackage,
                2,
                TimeUnit.SECONDS
            )

            if (confirmationResult !is WriteResult.WriteSuccess) {
                l.e("UserAuth: Failed to send confirmation package: " +
                        confirmationResult.javaClass.simpleName
                )
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            val waitBleConfirmationNotificationOperation = WaitBleNotificationOperation(
                iLock.gattFacade().notificationChannel.openSubscription()
            )

            val encryptedConfirmationResult = waitBleConfirmationNotificationOperation.run(
                5,
                TimeUnit.SECONDS
            )

            // The length is checked before decrypting, so a reply of the wrong size is rejected
            // without being passed to decryptAll.
            if (encryptedConfirmationResult.size != Protocol.UserAuthorization.ILOCK_AUTH_S2_RESPONSE_SIZE) {
                l.e("UserAuth: " +
                        "Failed to decrypt confirmation, " +
                        "confirmation size is unexpected: " +
                        encryptedConfirmationResult.size
                )
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            val confirmation = cryptoSession.decryptAll(encryptedConfirmationResult)

            // Only the decrypted header is compared; any bytes after ARSH2 are ignored.
            if (!confirmation.startsWith(Protocol.UserAuthorization.ARSH2)) {
                l.e("UserAuth: " +
                        "Failed to decrypt confirmation, " +
                        "unexpected header: " +
                        confirmation.toPrettyString()
                )
                withContext(Dispatchers.Main) {
                    connectionSession.failedToCreateSecuredSession()
                }
                iLock.setErrorForSecuredRoutine()
                return null
            }

            // The bootloader flag is cleared before the session is announced as created, both on
            // the main dispatcher.
            withContext(Dispatchers.Main) {
                connectionSession.setBootloader(false)
                connectionSession.securedSessionCreated()
            }

            return cryptoSession
        } catch (t: TimeoutCancellationException) {
            withContext(Dispatchers.Main) {
                connectionSession.failedToCreateSecuredSession()
            }
            iLock.setErrorForSecuredRoutine()
            return null
        } catch (t: Throwable) {
            l.e("UserAuth: Failed to create user secured session, see exception details", t)
            withContext(Dispatchers.Main) {
                connectionSession.failedToCreateSecuredSession()
            }
            iLock.setErrorForSecuredRoutine()
            return null
        }
    }
}
