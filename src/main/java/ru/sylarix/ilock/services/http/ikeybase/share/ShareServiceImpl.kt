/*
 * Sends a KeyModel to the share service as JSON and reads one back by token, returning every
 * outcome as a ServerResponse. Both methods share one lazily built Gson instance held in the
 * companion object. Each builds an OkHttp request, runs it through a string task with a timeout,
 * then parses the body into Entity<KeyModel>. Failures are sorted by exception type into timeout,
 * HTTP status, cancellation, parser or I/O results.
 */
package ru.sylarix.ilock.services.http.ikeybase.share

import android.content.Context

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory

import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.TimeoutCancellationException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

import ru.sylarix.ilock.services.http.core.operation.HTTPGetStringTask
import ru.sylarix.ilock.services.http.core.operation.HTTPPostStringTask
import ru.sylarix.ilock.services.http.core.operation.IllegalHttpCodeException
import ru.sylarix.ilock.services.http.core.operation.ServerResponse
import ru.sylarix.ilock.services.http.core.util.ByteArrayBase64Adapter
import ru.sylarix.ilock.services.http.ikeybase.share.dto.Entity
import ru.sylarix.ilock.services.http.ikeybase.share.dto.IJModel
import ru.sylarix.ilock.services.http.ikeybase.share.dto.KeyModel

class ShareServiceImpl(override val client: OkHttpClient, override val context: Context) :
        ShareService {

    companion object {

        private const val PRETTY_PRINTING = false

        /**
         * Writes and reads a "class" property on IJModel values to select the concrete subtype.
         * KeyModel is the only registered subtype, so a payload with any other label fails to
         * parse.
         */
        internal val runtimeEntityModelTypeAdapter: RuntimeTypeAdapterFactory<IJModel> by lazy {
            RuntimeTypeAdapterFactory.of(IJModel::class.java, "class")
                                     .registerSubtype(KeyModel::class.java,
                                                      "net.talsaren.ikey.share.impl.model.key.v1.KeyModel")
        }

        private val serializer: Gson by lazy {
            val adapter = ByteArrayBase64Adapter()
            var out = GsonBuilder().run {
                // Null fields are written out explicitly instead of being omitted from the JSON.
                serializeNulls()
                // Boxed and primitive byte arrays both go through the same adapter, so they are
                // encoded the same way.
                registerTypeHierarchyAdapter(Array<Byte>::class.java, adapter)
                registerTypeHierarchyAdapter(ByteArray::class.java, adapter)
                registerTypeAdapterFactory(runtimeEntityModelTypeAdapter)
                // Only fields annotated with @Expose are serialized or deserialized; unannotated
                // fields are ignored in both directions.
                excludeFieldsWithoutExposeAnnotation()
            }

            // With the flag set to false, output stays compact.
            if (PRETTY_PRINTING) {
                out = out.setPrettyPrinting()
            }

            out.create()
        }
    }

    override suspend fun addNewKey(key: KeyModel, localeCode: String, desiredObjectLifetime: Long): ServerResponse<Entity<KeyModel>, String> {
        val plainKeyJson = serializer.toJson(key)
        val reqBody = RequestBody.create("application/json; charset=utf-8".toMediaTypeOrNull(), plainKeyJson)
        val request = Request.Builder()
                             .url(ShareService.postKeyPath(localeCode))
                             .post(reqBody)
                             .build()
        try {
            val task = HTTPPostStringTask(client, request)
            val stringResponse: String = task.run(ShareService.ADD_TIMEOUT_SECONDS, TimeUnit.SECONDS)

            return try {
                // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the
                // payload as a KeyModel rather than a generic map.
                val collectionType = object : TypeToken<Entity<KeyModel>>() {}.type
                val model: Entity<KeyModel> = serializer.fromJson(stringResponse, collectionType)

                // A body that parses but carries no token is reported as an application error
                // together with the raw response text.
                if (model.token == null) {
                    ServerResponse.ApplicationError(ShareService.ADD_KEY_NO_TOKEN,
                                                    stringResponse,
                                                    null)
                } else {
                    ServerResponse.Content(model)
                }
            } catch (e: Throwable) {
                // TimeoutCancellationException is a subclass of CancellationException. Rethrowing
                // both lets the outer handlers report a timeout or cancellation instead of a
                // parser error.
                if (e is TimeoutCancellationException ||
                        e is CancellationException) {
                    throw e
                }
                ServerResponse.ApplicationError(ShareService.PARSER_ERROR, stringResponse,
                                                e)
            }
        } catch (e: TimeoutCancellationException) {
            // Reported in milliseconds; a 30-second limit, for example, becomes 30000.
            return ServerResponse.Timeout(TimeUnit.SECONDS.toMillis(ShareService.ADD_TIMEOUT_SECONDS))
        } catch (e: IllegalHttpCodeException) {
            return ServerResponse.HTTPError(e.receivedCode)
        } catch (e: CancellationException) {
            return ServerResponse.Cancellation()
        } catch (e: Throwable) {
            // Any other failure while sending or receiving, such as a network error, becomes an
            // IOError that carries the exception.
            return ServerResponse.IOError(e)
        }
    }

    /**
     * Follows the same flow as addNewKey, but uses GET with the GET timeout and performs no token
     * check on the parsed entity.
     */
    override suspend fun getKey(token: String): ServerResponse<Entity<KeyModel>, String> {
        val request = Request.Builder()
                .url(ShareService.getKeyPath(token))
                             .build()
        try {
            val task = HTTPGetStringTask(client, request)
            val stringResponse: String = task.run(ShareService.GET_TIMEOUT_SECONDS, TimeUnit.SECONDS)

            return try {
                val collectionType = object : TypeToken<Entity<KeyModel>>() {}.type
                val model: Entity<KeyModel> = serializer.fromJson(stringResponse, collectionType)
                ServerResponse.Content(model)
            } catch (e: Throwable) {
                if (e is TimeoutCancellationException ||
                        e is CancellationException) {
                    throw e
                }
                ServerResponse.ApplicationError(ShareService.PARSER_ERROR, stringResponse,
                                                e)
            }
        } catch (e: TimeoutCancellationException) {
            return ServerResponse.Timeout(TimeUnit.SECONDS.toMillis(ShareService.GET_TIMEOUT_SECONDS))
        } catch (e: IllegalHttpCodeException) {
            return ServerResponse.HTTPError(e.receivedCode)
        } catch (e: CancellationException) {
            return ServerResponse.Cancellation()
        } catch (e: Throwable) {
            return ServerResponse.IOError(e)
        }
    }
}
