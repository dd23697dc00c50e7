/*
 * Starts ShareStandInServer and points the app's share client at it through the
 * ilock.share.baseUrl property. The client is built lazily, so the property is already set when it
 * is first used. One test posts a key and reads it back by the returned token. The other asks for
 * a token the server never issued.
 */
package ru.sylarix.ilock.services.http

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.sylarix.ilock.hosts.ShareStandInServer
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.ikeybase.share.dto.KeyModel

/**
 * Key sharing through the share server as CoreModule.provideIKeyBaseRuServer builds it, against the stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class ShareServiceTest {

    private lateinit var server: ShareStandInServer
    private val shareService by lazy {
        ApplicationProvider.getApplicationContext<ILockUserApplication>().injector.coreComponent.provideIKeyBaseRuServer().shareService()
    }

    @Before
    fun startServer() {
        server = ShareStandInServer(0)
        System.setProperty("ilock.share.baseUrl", server.baseUrl())
    }

    @After
    fun stopServer() {
        // The property is cleared so it does not reach later test classes.
        System.clearProperty("ilock.share.baseUrl")
        server.stop()
    }

    @Test
    fun keyPostedComesBackByItsToken() = runBlocking {
        // The code includes negative and boundary byte values, so a signed or lossy encoding would
        // change it on the way back.
        val code = byteArrayOf(0x01, 0x2F, -0x80, 0x00, 0x7F, -0x01, 0x10, 0x33)
        val posted = shareService.addNewKey(KeyModel("Front door", code))
        assertTrue(posted is ServerResponse.Content)
        val token = (posted as ServerResponse.Content).content.token
        assertNotNull(token)

        val fetched = shareService.getKey(token!!)
        val model = (fetched as ServerResponse.Content).content.model!!
        assertEquals("Front door", model.name)
        assertArrayEquals(code, model.code)
    }

    @Test
    fun unknownTokenIsRefused() = runBlocking {
        val answer = shareService.getKey("no-such-token")
        // An unknown token comes back as HTTPError carrying the status code, not as empty Content.
        assertEquals(404, (answer as ServerResponse.HTTPError).code)
    }
}
