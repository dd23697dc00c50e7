/*
 * Fetches the firmware catalogue, its descriptions and firmware files over HTTP, and returns each
 * outcome as a ServerResponse instead of throwing. The public methods build on two helpers. call
 * runs a blocking task and maps a timeout, a bad HTTP code, a cancellation or any other throwable
 * to a response variant. then runs the next step only on Content. getJson adds Gson parsing on top
 * of call. A file download first resolves the entry by name and target, then saves that entry's
 * url into the given file.
 */
package ru.sylarix.ilock.services.http.ikey.dfu

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.TimeoutCancellationException
import okhttp3.OkHttpClient
import okhttp3.Request
import ru.sylarix.ilock.device.firmware.FirmwareIOException
import ru.sylarix.ilock.services.http.core.operation.HTTPGetFileTask
import ru.sylarix.ilock.services.http.core.operation.HTTPGetStringTask
import ru.sylarix.ilock.services.http.core.operation.IllegalHttpCodeException
import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.ikey.dfu.dto.DescriptionEntry
import ru.sylarix.ilock.services.http.ikey.dfu.dto.FirmwareEntry

class FirmwareServiceImpl(override val client: OkHttpClient, override val context: Context) : FirmwareService {

    /**
     * One Gson instance serves every parse; Gson instances can be shared between threads.
     */
    private val gson = Gson()

    /**
     * The anonymous TypeToken subclass keeps the generic List<FirmwareEntry> type at runtime,
     * which a plain class literal would lose.
     */
    override suspend fun getFirmwareEntryList(): ServerResponse<List<FirmwareEntry>, String> =
            getJson(FirmwareService.URL, object : TypeToken<List<FirmwareEntry>>() {}.type)

    /**
     * The same list keyed by entry name.
     */
    override suspend fun getFirmwareEntryMap(): ServerResponse<Map<String, FirmwareEntry>, String> =
            getFirmwareEntryList().then { list -> ServerResponse.Content(list.associateBy { it.name }) }

    override suspend fun getFirmwareDescription(descriptionUrl: String): ServerResponse<List<DescriptionEntry>, String> =
            getJson(descriptionUrl, object : TypeToken<List<DescriptionEntry>>() {}.type)

    /**
     * The first listed entry of that name and target; none gives ApplicationError with the code
     * FirmwareIOException.ERROR_CODE_REQUESTED_FIRMWARE_ENTRY_NOT_FOUND.
     */
    override suspend fun getFirmwareEntryByDeviceName(deviceName: String, target: String): ServerResponse<FirmwareEntry, String> =
            getFirmwareEntryList().then { list ->
                list.firstOrNull { it.name == deviceName && it.target == target }?.let { ServerResponse.Content(it) }
                        ?: ServerResponse.ApplicationError(FirmwareIOException.ERROR_CODE_REQUESTED_FIRMWARE_ENTRY_NOT_FOUND,
                                                           "$deviceName ($target)", null)
            }

    /**
     * A failed lookup (network, parse or not found) is returned as it is, and nothing is
     * downloaded. The same minute limit is given to the task and, as milliseconds, to the Timeout
     * response.
     */
    override suspend fun getFirmwareFileForDevice(deviceName: String, target: String, writeTo: File, overrideIfExists: Boolean): ServerResponse<File, String> =
            getFirmwareEntryByDeviceName(deviceName, target).then { entry ->
                call(TimeUnit.MINUTES.toMillis(FirmwareService.LOAD_FILE_TIMEOUT_MINUTES)) {
                    // The file is written to writeTo; overrideIfExists is passed on to the task.
                    HTTPGetFileTask(client, Request.Builder().url(entry.url).build(), writeTo, overrideIfExists)
                            .run(FirmwareService.LOAD_FILE_TIMEOUT_MINUTES, TimeUnit.MINUTES)
                }
            }

    /**
     * A body that is not JSON of the type asked for gives ApplicationError(PARSER_ERROR) with the raw body.
     */
    private suspend fun <R> getJson(url: String, type: Type): ServerResponse<R, String> =
            call(TimeUnit.SECONDS.toMillis(FirmwareService.TIMEOUT_SECONDS)) {
                // The request is a plain GET of the given url, limited to TIMEOUT_SECONDS.
                HTTPGetStringTask(client, Request.Builder().url(url).build())
                        .run(FirmwareService.TIMEOUT_SECONDS, TimeUnit.SECONDS)
            }.then { body ->
                try {
                    ServerResponse.Content(gson.fromJson<R>(body, type))
                } catch (e: Exception) {
                    // Any exception Gson throws lands here, and the raw body is kept so the caller
                    // can see what the server sent.
                    ServerResponse.ApplicationError(FirmwareService.PARSER_ERROR, body, e)
                }
            }

    /**
     * The same error mapping as ShareServiceImpl; the timeout catch must stay before the cancellation one.
     */
    private inline fun <R> call(timeoutMs: Long, block: () -> R): ServerResponse<R, String> = try {
        ServerResponse.Content(block())
    } catch (e: TimeoutCancellationException) {
        // TimeoutCancellationException extends CancellationException, so this branch runs only
        // because it comes first. timeoutMs is the limit that was passed in, not a measured time.
        ServerResponse.Timeout(timeoutMs)
    } catch (e: IllegalHttpCodeException) {
        // The status code the server actually returned is passed on.
        ServerResponse.HTTPError(e.receivedCode)
    } catch (e: CancellationException) {
        // Coroutine cancellation arrives as this exception, so a cancelled caller gets
        // Cancellation rather than IOError.
        ServerResponse.Cancellation()
    } catch (e: Throwable) {
        // Catching Throwable also turns Errors into IOError.
        ServerResponse.IOError(e)
    }

    /**
     * Content goes on to the next step; errors are handed on as they are.
     */
    private inline fun <R, NR> ServerResponse<R, String>.then(next: (R) -> ServerResponse<NR, String>): ServerResponse<NR, String> =
            when (this) {
                is ServerResponse.Content -> next(content)
                is ServerResponse.Cancellation -> ServerResponse.Cancellation()
                else -> transformError()
            }
}
