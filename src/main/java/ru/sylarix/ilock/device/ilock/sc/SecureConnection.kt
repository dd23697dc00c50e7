package ru.sylarix.ilock.device.ilock.sc

import ru.sylarix.ilock.device.ilock.ILock
import ru.sylarix.ilock.util.encryption.AESSession

/**
 * Secure connection with iLock Device,
 * connecting yields an encrypted AES session.
 */
interface SecureConnection {

    /**
     * Returns the AES session to use for encrypted traffic with the given iLock, or null when it
     * could not be created.
     */
    suspend fun connect(iLock: ILock): AESSession?

}
