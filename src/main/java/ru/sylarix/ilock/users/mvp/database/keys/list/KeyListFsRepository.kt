/*
 * Imports and exports a list of key records as an encrypted JSON file, and swaps that list into or
 * out of the database. Import copies the picked document into a temp file in app storage, reads it
 * back whole, decrypts it with the shared cipher session and parses a JSON array of KeyModel. It
 * then replaces every database row in one transaction and posts true to two LiveData objects.
 * Export reads all rows through the mapper, serializes them with the same Gson, encrypts them and
 * rewrites the target file. Each blocking step runs as a task on a private thread pool, bridged
 * into coroutines by suspendCancellableCoroutine.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list

import android.content.Context
import android.content.Intent
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.util.concurrent.Executors
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils
import ru.sylarix.ilock.users.model.KeyListChangedLiveData
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.encryption.AESSession

class KeyListFsRepository {

    /**
     * Runs every blocking file and database task, each submitted as a Future so that a cancelled
     * coroutine can interrupt it through cancel(true).
     */
    private val externalThreadPool = Executors.newCachedThreadPool()
    internal val gson = GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .setPrettyPrinting()
            .create()

    /**
     * Built on first use by either decryptECB or encryptECB, and then shared by imports and
     * exports.
     */
    internal val aes: AESSession by lazy {
        AESSession(
                null,
                // 16-byte AES key (placeholder)
                ByteArray(16),
                "AES/ECB/PKCS7Padding")
    }

    /**
     * The caller suspends on the given dispatcher while the pool thread does the work, and it gets
     * the parsed list or the thrown exception.
     */
    suspend fun loadFile(context: Context,
                         intent: Intent,
                         dispatcher: CoroutineDispatcher = Dispatchers.IO): List<KeyModel> =
            withContext(dispatcher) { loadFileInternal(intent, context) }

    /**
     * Requires intent.data to be non-null and openable; otherwise the thrown exception reaches the
     * caller through resumeWithException.
     */
    internal suspend fun loadFileInternal(intent: Intent,
                                          context: Context): List<KeyModel> =
            suspendCancellableCoroutine {
                val job = externalThreadPool.submit {
                    try {
                        val iLockDevicesTempFile = getILockDevicesTempFile(context)
                        // Copy the picked document into a local temp file first
                        context.contentResolver.openInputStream(intent.data!!)!!.use {
                            iLockDevicesTempFile
                                    .outputStream()
                                    .use { it1 ->
                                        val buffer = ByteArray(4096)
                                        // read returns -1 at end of stream. Only the count
                                        // actually read is written, so a 5096-byte file is copied
                                        // as 4096 bytes and then 1000 bytes.
                                        while (true) {
                                            val read = it.read(buffer)
                                            if (read == -1) break
                                            it1.write(buffer, 0, read)
                                        }
                                        it1.flush()
                                    }
                        }
                        // The buffer is sized from the copied file's length, and readFully either
                        // fills exactly that many bytes or throws EOFException.
                        val bytes = ByteArray(iLockDevicesTempFile.length().toInt())
                        val bufFile = BufferedInputStream(FileInputStream(iLockDevicesTempFile))
                        val dataIn = DataInputStream(bufFile)
                        dataIn.use { it.readFully(bytes) }
                        val decrypted = aes.decryptECB(bytes)
                        val json = String(decrypted, Charsets.UTF_8)
                        // The anonymous TypeToken keeps the generic type ArrayList<KeyModel> at
                        // runtime, so Gson builds KeyModel elements rather than generic maps.
                        val res = gson.fromJson<ArrayList<KeyModel>>(json, object :
                                TypeToken<ArrayList<KeyModel>>() {}.type)
                        it.resume(res)
                    } catch (throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }
                }
                // Cancelling the coroutine cancels the Future with interruption, which stops a
                // task that is still queued or blocking.
                it.invokeOnCancellation { job.cancel(true) }
            }

    /**
     * Returns true only when the replace succeeds; a failure arrives as an exception rather than
     * as false.
     */
    suspend fun updateDatabaseDevices(database: ILockUserDatabase,
                                      devices: List<KeyModel>,
                                      dispatcher: CoroutineDispatcher = Dispatchers.IO): Boolean =
            withContext(dispatcher) { updateDatabaseDevicesInternal(database, devices) }

    internal suspend fun updateDatabaseDevicesInternal(database: ILockUserDatabase,
                                                       devices: List<KeyModel>) =
            suspendCancellableCoroutine<Boolean> {
                val job = externalThreadPool.submit {
                    try {
                        val mapper = database.getMapper(
                                KeyModel::class.java) as KeyMapper
                        // Replace the whole key list with the imported one, in one transaction:
                        // a failed insert rolls back its own transaction and with it the delete
                        mapper.startTransaction()
                        // The finally block ends the transaction even when deleteAll or the insert
                        // throws. The exception then reaches the outer catch and the caller.
                        try {
                            mapper.deleteAll()
                            mapper.insertInTransaction(devices)
                        } finally {
                            mapper.finishTransaction()
                        }
                        it.resume(true)
                    } catch (throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }
                }
                it.invokeOnCancellation { job.cancel(true) }
            }

    /**
     * The steps run in order: the database is replaced only after the file has loaded and parsed,
     * and any exception skips both LiveData posts.
     */
    suspend fun importDevices(database: ILockUserDatabase,
                              context: Context,
                              intent: Intent,
                              updateRequiredLiveData: KeyListUpdateRequiredLiveData,
                              keyListChangedLiveData: KeyListChangedLiveData,
                              dispatcher: CoroutineDispatcher = Dispatchers.IO) =
            withContext(dispatcher) {
                val devices = loadFile(context, intent, dispatcher)
                updateDatabaseDevices(database, devices, dispatcher)
                // postValue may be called from this background thread, and observers receive true
                // later on the main thread.
                updateRequiredLiveData.postValue(true)
                keyListChangedLiveData.postValue(true)
            }

    suspend fun getDevicesFromDatabase(database: ILockUserDatabase,
                                       dispatcher: CoroutineDispatcher = Dispatchers.IO): List<KeyModel> =
            withContext(dispatcher) { getDevicesFromDatabaseInternal(database) }

    internal suspend fun getDevicesFromDatabaseInternal(database: ILockUserDatabase) =
            suspendCancellableCoroutine<List<KeyModel>> {
                val job = externalThreadPool.submit {
                    try {
                        val mapper = database.getMapper(
                                KeyModel::class.java) as KeyMapper
                        // Casts the mapper's result to List<KeyModel>; an empty table gives
                        // whatever findAll returns for no rows.
                        val devices = mapper.findAll() as List<KeyModel>
                        it.resume(devices)
                    } catch (throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }
                }
                it.invokeOnCancellation { job.cancel(true) }
            }

    /**
     * Returns the same File it was given, once the encrypted content has been written.
     */
    suspend fun saveToFile(fileToSave: File, devices: List<KeyModel>,
                           dispatcher: CoroutineDispatcher = Dispatchers.IO): File =
            withContext(dispatcher) { saveToFileInternal(fileToSave, devices) }

    internal suspend fun saveToFileInternal(fileToSave: File, devices: List<KeyModel>) =
            suspendCancellableCoroutine<File> {
                val job = externalThreadPool.submit {
                    try {
                        val json = gson.toJson(devices).toByteArray(Charsets.UTF_8)
                        // Deleting first ignores a missing file, and createNewFile then leaves an
                        // empty file in place before the write.
                        fileToSave.delete()
                        fileToSave.createNewFile()
                        // Writes encrypted UTF-8 JSON in the same layout that loadFileInternal
                        // decrypts, so an exported file can be imported again.
                        FileUtils.writeByteArrayToFile(fileToSave, aes.encryptECB(json))
                        it.resume(fileToSave)
                    } catch (throwable: Throwable) {
                        it.resumeWithException(throwable)
                    }
                }
                it.invokeOnCancellation { job.cancel(true) }
            }

    /**
     * Reads all rows, then writes the file. saveToFileInternal is called directly because this
     * code already runs on the dispatcher.
     */
    suspend fun exportDevices(database: ILockUserDatabase,
                              fileToSave: File,
                              dispatcher: CoroutineDispatcher = Dispatchers.IO): File =
            withContext(dispatcher) {
                val devices = getDevicesFromDatabase(database, dispatcher)
                saveToFileInternal(fileToSave, devices)
            }

    companion object {
        private const val ILOCK_KEYS_JSON_TEMP = "ilock-keys-tmp.json"

        /**
         * Fixed name in the app's files directory, so each import overwrites the previous copy;
         * these functions do not delete it afterwards.
         */
        fun getILockDevicesTempFile(context: Context) =
                File(context.filesDir, ILOCK_KEYS_JSON_TEMP)
    }
}
