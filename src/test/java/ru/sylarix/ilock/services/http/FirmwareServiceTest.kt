/*
 * Writes two firmware files and their description texts into a temporary folder laid out as
 * iLock/firmware. FirmwareStandInServer serves that folder, and the app is pointed at it through
 * the ilock.dfu.url system property. One test follows the normal path from the list entry to a
 * downloaded and parsed file. The other checks how a malformed answer and an unknown device are
 * reported as errors.
 */
package ru.sylarix.ilock.services.http

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.sylarix.ilock.device.firmware.FirmwareCRC32
import ru.sylarix.ilock.device.firmware.FirmwareIOException
import ru.sylarix.ilock.device.firmware.FirmwareUtil
import ru.sylarix.ilock.hosts.FirmwareStandInServer
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.ikey.dfu.FirmwareService

/**
 * The firmware catalogue as CoreModule.provideIkeyRuServer builds it, against the stand-in holding two iLock
 * firmware files (1.4 and the newer 2.10, which sorts after it only as numbers) with their descriptions.
 */
@RunWith(RobolectricTestRunner::class)
class FirmwareServiceTest {

    @get:Rule
    val folder = TemporaryFolder()

    private lateinit var server: FirmwareStandInServer
    private val context: Context = ApplicationProvider.getApplicationContext()
    /**
     * lazy, so the service is built inside a test, after startServer has set ilock.dfu.url.
     */
    private val dfu by lazy { (context as ILockUserApplication).injector.coreComponent.provideIkeyRuServer().dfuService() }
    /**
     * The two byte patterns differ in size and content, so any mix-up between the files shows in
     * the data check.
     */
    private val data = ByteArray(300) { (it * 31).toByte() }
    private val newerData = ByteArray(200) { (it * 7).toByte() }

    @Before
    fun startServer() {
        val dir = folder.newFolder("iLock", "firmware")
        // Each version gets a .hdv file and a .txt file under the same base name.
        dir.resolve("1.4.hdv").writeBytes(firmwareFile(FirmwareUtil.DEVICE_ILOCK, 1, 4, data))
        dir.resolve("1.4.txt").writeText("Faster opening")
        dir.resolve("2.10.hdv").writeBytes(firmwareFile(FirmwareUtil.DEVICE_ILOCK, 2, 10, newerData))
        dir.resolve("2.10.txt").writeText("Quieter motor")
        server = FirmwareStandInServer(folder.root.toPath(), 0)
        System.setProperty("ilock.dfu.url", server.listUrl())
    }

    @After
    fun stopServer() {
        // The property is cleared so it does not reach later test classes.
        System.clearProperty("ilock.dfu.url")
        server.stop()
    }

    @Test
    fun latestFirmwareIsListedDownloadedAndRead() = runBlocking {
        val entry = (dfu.getFirmwareEntryForILock() as ServerResponse.Content).content
        assertEquals("2.10", entry.version)
        // The entry's description is passed back to fetch the texts, and the expected list has
        // 1.4's text first.
        val descriptions = (dfu.getFirmwareDescription(entry.description!!) as ServerResponse.Content).content
        assertEquals(listOf("Faster opening", "Quieter motor"), descriptions.map { it.description })

        val file = (dfu.getFirmwareFileForILock(context) as ServerResponse.Content).content
        // The download is stored in the service's fixed temp file, and that file is what the
        // service returns.
        assertEquals(FirmwareService.getILockTempFile(context), file)
        val firmware = FirmwareUtil.generateFirmwareObject(file)
        // Both CRCs written by firmwareFile must still verify after the round trip through the
        // server.
        assertTrue(firmware.isHeaderCrcOK() && firmware.isDataCRCOK())
        assertEquals("iLock", firmware.deviceName)
        assertEquals("2.10", firmware.firmwareVersion)
        assertArrayEquals(newerData, firmware.data)
    }

    @Test
    fun wrongAnswersBecomeErrors() = runBlocking {
        // the firmware file is no description list: a parser error carrying the raw answer
        val url = (dfu.getFirmwareEntryForILock() as ServerResponse.Content).content.url
        val malformed = dfu.getFirmwareDescription(url) as ServerResponse.ApplicationError
        assertEquals(FirmwareService.PARSER_ERROR, malformed.code)
        assertTrue(malformed.tr is JsonSyntaxException)

        // Only an iLock folder exists, so the entry for iKey cannot be found.
        val unknown = dfu.getFirmwareEntryByDeviceName("iKey", FirmwareService.FIRMWARE_TARGET) as ServerResponse.ApplicationError
        assertEquals(FirmwareIOException.ERROR_CODE_REQUESTED_FIRMWARE_ENTRY_NOT_FOUND, unknown.code)
    }

    /** A .hdv file: data CRC at 5..8, device id at 9, version at 10..11, header CRC at 12..15, little-endian. */
    private fun firmwareFile(device: Byte, major: Byte, minor: Byte, data: ByteArray): ByteArray {
        val header = ByteArray(FirmwareUtil.HEADER_LENGTH)
        "HDV".toByteArray().copyInto(header)
        putLE(header, 5, FirmwareCRC32.calculateCRC(data))
        header[9] = device
        header[10] = major
        header[11] = minor
        // The header CRC covers bytes 5 to 11, that is the data CRC, the device id and the
        // version, so it has to be written after all of them.
        putLE(header, 12, FirmwareCRC32.calculateCRC(header.copyOfRange(5, 12)))
        // The data starts right after the HEADER_LENGTH header bytes.
        return header + data
    }

    private fun putLE(bytes: ByteArray, at: Int, value: Long) {
        // Only the low 32 bits of value are written, least significant byte first.
        for (i in 0 until 4) bytes[at + i] = (value shr (8 * i)).toByte()
    }
}
