/*
 * Declares the ikey server entry point, which exposes an HTTP client factory and Android context
 * and hands out the firmware service; @Throws lists the key-store exceptions for Java callers.
 */
package ru.sylarix.ilock.services.http.ikey

import android.content.Context
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory
import ru.sylarix.ilock.services.http.ikey.dfu.FirmwareService

interface IKeyRuServer {
    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun dfuService(): FirmwareService
    val clientFactory: IkeyOKHttpClientFactory
    val context: Context

}
