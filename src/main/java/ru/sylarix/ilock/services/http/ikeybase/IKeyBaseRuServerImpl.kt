/*
 * Implements the entry point by wiring the injected factory and context into ShareServiceImpl,
 * with no state of its own beyond those two values.
 */
package ru.sylarix.ilock.services.http.ikeybase

import android.content.Context

import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException

import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory
import ru.sylarix.ilock.services.http.ikeybase.share.ShareService
import ru.sylarix.ilock.services.http.ikeybase.share.ShareServiceImpl

class IKeyBaseRuServerImpl(
    override val clientFactory: IkeyOKHttpClientFactory,
    override val context: Context
) : IKeyBaseRuServer {

    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    override fun shareService(): ShareService {
        // Each call constructs a new ShareServiceImpl around the client returned by
        // createHttpsIkeybaseRu.
        return ShareServiceImpl(clientFactory.createHttpsIkeybaseRu(), context)
    }
}
