/*
 * Builds admin or user secure connections that share one connection live data object, each given a
 * logger from l.newInstance(); the admin variant also gets the password.
 */
package ru.sylarix.ilock.device.ilock.sc

import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.util.log.ILogger

class SecureConnectionFactory(private val connectionSession: ILockConnectionLiveData, private val l: ILogger) {
    fun buildAdminConnection(password: String): SecureConnection {
        return AdminSecureConnection(connectionSession, l.newInstance(), password)
    }

    fun buildUserConnection(): SecureConnection {
        return UserSecureConnection(connectionSession, l.newInstance())
    }
}
