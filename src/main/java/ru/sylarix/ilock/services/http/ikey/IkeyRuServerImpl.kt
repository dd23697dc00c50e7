/*
 * Implements the ikey server by building a firmware service from its injected client factory and
 * context.
 */
package ru.sylarix.ilock.services.http.ikey

import android.content.Context
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import ru.sylarix.ilock.services.http.core.client.IkeyOKHttpClientFactory
import ru.sylarix.ilock.services.http.ikey.dfu.FirmwareService
import ru.sylarix.ilock.services.http.ikey.dfu.FirmwareServiceImpl

class IkeyRuServerImpl(override val clientFactory: IkeyOKHttpClientFactory,
                       override val context: Context
) : IKeyRuServer {


    @Throws(KeyStoreException::class, NoSuchAlgorithmException::class)
    override fun dfuService(): FirmwareService {
        // Builds a new FirmwareServiceImpl on each call, with a fresh HTTPS client from the
        // factory, so callers should keep the instance rather than call this repeatedly.
        return FirmwareServiceImpl(
                clientFactory.createHttpsIkeyRu(),
                context
        )
    }

}
