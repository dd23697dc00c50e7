/*
 * Defines the contract for the firmware update client: listing firmware entries as a list or a
 * map, fetching their descriptions, and finding or downloading the firmware for a named device and
 * target. Default methods fix the iLock name and target, so implementations only supply the
 * general lookups. The companion holds the list URL, the timeouts, the parser error code and the
 * iLock temp file location.
 */
package ru.sylarix.ilock.services.http.ikey.dfu

import android.content.Context
import java.io.File
import okhttp3.OkHttpClient
import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.ikey.dfu.dto.DescriptionEntry
import ru.sylarix.ilock.services.http.ikey.dfu.dto.FirmwareEntry

interface FirmwareService {

    /**
     * URL is a getter, so the system property is read on each access and a change to it takes
     * effect on the next request.
     */
    companion object {
        // "ilock.dfu.url" points the firmware list elsewhere (e.g. a stand-in on this machine)
        val URL: String get() = System.getProperty("ilock.dfu.url") ?: "https://vendor.example/update_all.json"
        const val TIMEOUT_SECONDS = 30L
        const val LOAD_FILE_TIMEOUT_MINUTES = 3L
        const val PARSER_ERROR = 1
        const val FIRMWARE_TARGET = "firmware"

        private const val ILOCK_HDV_TEMP = "ilock_latest_tmp.hdv"
        private const val ILOCK_NAME = "iLock"

        /**
         * Points into the app's private files directory under a fixed name, so every iLock
         * download targets the same path.
         */
        fun getILockTempFile(context: Context): File = File(context.filesDir, ILOCK_HDV_TEMP)
    }

    val context: Context

    val client: OkHttpClient

    suspend fun getFirmwareEntryList(): ServerResponse<List<FirmwareEntry>, String>
    suspend fun getFirmwareEntryMap(): ServerResponse<Map<String, FirmwareEntry>, String>
    suspend fun getFirmwareDescription(descriptionUrl: String): ServerResponse<List<DescriptionEntry>, String>

    suspend fun getFirmwareEntryByDeviceName(deviceName: String, target: String): ServerResponse<FirmwareEntry, String>

    suspend fun getFirmwareEntryForILock(): ServerResponse<FirmwareEntry, String> {
        return getFirmwareEntryByDeviceName(ILOCK_NAME, FIRMWARE_TARGET)
    }

    suspend fun getFirmwareFileForDevice(deviceName: String, target: String, writeTo: File, overrideIfExists: Boolean = true): ServerResponse<File, String>

    /**
     * Sets overrideIfExists to true explicitly, the same as its default, and writes to the fixed
     * iLock temp file.
     */
    suspend fun getFirmwareFileForILock(context: Context): ServerResponse<File, String> =
            getFirmwareFileForDevice(ILOCK_NAME, FIRMWARE_TARGET, getILockTempFile(context), true)
}
