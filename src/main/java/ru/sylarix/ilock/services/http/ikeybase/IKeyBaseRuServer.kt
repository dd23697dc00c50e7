/*
 * Contract for a share-server entry point that exposes an HTTP client factory and an Android
 * context, and builds a ShareService whose creation may throw keystore or algorithm exceptions.
 */
package ru.sylarix.ilock.services.http.ikeybase

import android.content.Context

import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory
import ru.sylarix.ilock.services.http.ikeybase.share.ShareService

interface IKeyBaseRuServer {
    val clientFactory: IkeyOKHttpClientFactory
    val context: Context

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    fun shareService(): ShareService
}
