/*
 * Shows the stored door keys in a list view and carries out the user's actions on them: loading,
 * deleting, marking one active, sharing, opening a door, and exporting or importing keys through
 * KeyListFsRepository. attach must run first, because it stores the view, injects every dependency
 * and obtains the key mapper that the database actions use. subscribe reloads the list each time
 * the update-required live data turns true and starts an import for a pending file result, while
 * unsubscribe removes that observer. Edits are announced by setting keyListChangedLiveData to
 * true, and export and import run as coroutines on cLauncher.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import dagger.Lazy
import java.text.MessageFormat
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext
import net.talsaren.kab.utility.Hex
import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.model.KeyListChangedLiveData
import ru.sylarix.ilock.users.model.RequestedFileLiveData
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.CoroutineLauncher
import ru.sylarix.ilock.util.URIUtils
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.longMessage
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.view.ILockCommonIcons

class KeyListPresenter : KeyListContract.Presenter {
    @Inject
    lateinit var context: Context

    @Inject
    lateinit var l: ILogger

    @Inject
    lateinit var database: ILockUserDatabase

    /**
     * Each of exportKeys and importKeys calls start() on this before launching its coroutine.
     */
    private val cLauncher = CoroutineLauncher()

    @Inject
    lateinit var iLockConnectionLiveData: ILockConnectionLiveData

    @Inject
    lateinit var icons: ILockCommonIcons

    @Inject
    lateinit var keyListChangedLiveData: KeyListChangedLiveData

    @Inject
    lateinit var keyListUpdateRequiredLiveData: KeyListUpdateRequiredLiveData

    @Inject
    lateinit var requestedFileLiveData: RequestedFileLiveData

    @Inject
    lateinit var doorSequence: OpenDoorProcess

    @Inject
    lateinit var uriUtils: Lazy<URIUtils>


    /**
     * Assigned only in attach, so it stays uninitialized if the database cannot supply it; the try
     * blocks in loadKeys, deleteKey and setActive then catch the resulting exception and show
     * their failure message.
     */
    private lateinit var mapper: KeyMapper
    val repository = KeyListFsRepository()

    override fun attach(view: KeyListContract.View): KeyListPresenter {
        this.view = view
        // Injection happens here, so the injected fields, and the lazy strings built from context,
        // cannot be used before attach.
        view.getILockApplication()!!.iLockUsrComponent().inject(this)

        l.setTag(this::class.java.canonicalName!!)

        // If the mapper cannot be obtained, the user gets a long message and is sent to the
        // scanner fragment, but attach still returns this.
        try {
            this.mapper = database.getMapper(KeyModel::class.java) as KeyMapper
        } catch (t: Throwable) {
            view.activity().longMessage(strNoDB)
            l.e("Failed to get mapper instance for key table!", t)

            view.showScannerFragment()
        }
        return this
    }

    /**
     * Resolved on first use, which comes after attach has injected context.
     */
    private val strUnnamed: String by lazy {
        context.getString(R.string.icommon_ct_unnamed)
    }

    private val strNoDB: String by lazy {
        context.getString(R.string.keys_fatal_no_database)
    }

    private val strShareSubject: String by lazy {
        context.getString(R.string.keys_share_subj)
    }

    private val strShareSelectorTitle: String by lazy {
        context.getString(R.string.keys_share_selector)
    }

    private val strFailedToLoadKeys: String by lazy {
        context.getString(R.string.keys_failed_to_load_keys)
    }

    private val strFailedToDeleteKey: String by lazy {
        context.getString(R.string.keys_failed_to_del_key)
    }

    private val strFailedToActivateKey: String by lazy {
        context.getString(R.string.keys_failed_to_activate_key)
    }

    internal val strFileSaveError: String by lazy {
        context.getString(R.string.fkeys_failed_to_save)
    }

    internal val strKeysLoaded: String by lazy {
        context.getString(R.string.fkeys_keys_loaded)
    }

    private val strSelectKeysFile: String by lazy {
        context.getString(R.string.fkeys_select_file_for_import)
    }

    private val strOpeningWith: String by lazy {
        context.getString(R.string.csu_openning_door_key)
    }


    /**
     * The subject joins the share subject, the key's display name and its code as pretty hex, and
     * the body holds a share link built from the key's app link; the chooser opens only when the
     * view has an activity.
     */
    override fun shareKey(key: KeyListItem) {
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/html"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "$strShareSubject ${getName(key.key as KeyModel)} @ ${
            Hex.toPrettyHexString(key.key.code)
        }")

        shareIntent.putExtra(Intent.EXTRA_TEXT,
            uriUtils.get().generateShareKeyLink(key.key.generateAppLink()))

        view.activity()?.let {
            it.startActivity(Intent.createChooser(shareIntent, strShareSelectorTitle))
        }
    }

    /**
     * Rows come in descending id order, and the total count is sent before the items; any failure
     * only shows a short message.
     */
    override fun loadKeys() {
        try {
            mapper.getAllIdDescending().let {
                view.setOverallAmount(it.size)
                view.updateItems(it)
            }
        } catch (t: Throwable) {
            view.activity().shortMessage(strFailedToLoadKeys)
            t.printStackTrace()
        }
    }

    /**
     * A null, empty or whitespace-only name such as "  " is replaced by the localized unnamed
     * label.
     */
    private fun getName(model: KeyModel): String {
        return if (model.name.isNullOrBlank())
            strUnnamed else model.name
    }

    /**
     * The row is removed by database id but the list item by adapter position, so both must refer
     * to the same key; the change is announced only after both steps succeed.
     */
    override fun deleteKey(id: Long, position: Int) {
        try {
            mapper.deleteByIPK(id)
            view.removeKeyItem(position)
            keyListChangedLiveData.value = true
        } catch (t: Throwable) {
            l.e("Failed to delete key:", t)
            view.activity().shortMessage(strFailedToDeleteKey)
        }
    }

    /**
     * Every list item is marked inactive before the mapper activates this key, then only this item
     * is marked active and redrawn, so at most one item shows as active.
     */
    override fun setActive(key: KeyListItem, position: Int) {
        try {
            view.setInactiveAllKeyItems()
            mapper.setActive(key.key.id)
            key.key.isActive = true
            view.updateKeyItem(position, key)
            keyListChangedLiveData.value = true
        } catch (t: Throwable) {
            l.e("Failed to set key active:", t)
            view.activity().shortMessage(strFailedToActivateKey)
        }
    }

    /**
     * After queuing an open task with the key's code, the user is sent to the scanner fragment and
     * MessageFormat fills the resource string's placeholders with the key name.
     */
    override fun openDoor(key: KeyListItem) {
        doorSequence.submitTask(OpenDoorProcess.Task.OpenTask(key.key.code, null, true))
        view.activity()?.showScannerFragment()
        view.activity()?.shortMessage(MessageFormat.format(strOpeningWith, getName(key.key as KeyModel)))
    }

    override fun exportKeys() {
        val tmpFile = KeyListContract.getILockShareKeysTempFile(context)
        cLauncher.start()

        // The repository writes the keys to the temp file in the background; the result goes to
        // the view for saving or sending only if the view is still resumed.
        cLauncher.launch {
            try {
                val file = repository.exportDevices(database, tmpFile)
                // NonCancellable lets the hand-off to the view finish even if the coroutine is
                // cancelled at this point.
                withContext(Dispatchers.Main + NonCancellable) {
                    if(view.resumed())
                        view.requestActionSaveOrSend(file)
                }
            } catch (t: Throwable) {
                // A cancellation ends the export silently, without a log entry or a message.
                if(t !is CancellationException) {
                    l.e("Error while saving pattern to file", t)
                    if(view.resumed())
                        view.activity().longMessage(strFileSaveError)
                }
            }
        }
    }

    override fun importKeys(intent: Intent) {
        cLauncher.start()
        cLauncher.launch {
            try {
                // Both live data objects are passed in so the repository itself can request a
                // reload and announce the change.
                repository.importDevices(
                    database,
                    context,
                    intent,
                    keyListUpdateRequiredLiveData,
                    keyListChangedLiveData
                )
                withContext(Dispatchers.Main + NonCancellable) {
                    if(view.resumed())
                        view.activity().longMessage(strKeysLoaded)
                }
            } catch (t: Throwable) {
                // The error report runs on the main dispatcher, so the view is touched only from
                // the main thread.
                withContext(Dispatchers.Main + NonCancellable) {
                    if(t !is CancellationException) {
                        l.e("Error while loading device pattern from file", t)
                        if(view.resumed())
                            view.activity().longMessage(strFailedToLoadKeys)
                    }
                }
            }
        }
    }

    /**
     * Any MIME type can be picked; the result arrives through requestedFileLiveData under
     * OPEN_KEYS and is picked up in subscribe.
     */
    override fun requestImport() {
        view.activity()?.let {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "*/*"
            it.startActivityForResult(
                Intent.createChooser(intent,
                    strSelectKeysFile), RequestedFileLiveData.OPEN_KEYS)
        }
    }

    override fun subscribe() {
        // The view must also be a LifecycleOwner, or this cast throws.
        keyListUpdateRequiredLiveData.observe(view as LifecycleOwner, Observer<Boolean> {
            if(it == true) {
                // The flag is consumed before reloading so the same true value is not handled
                // twice.
                keyListUpdateRequiredLiveData.consume()
                loadKeys()
            }
        })

        // A file chosen through requestImport is consumed once here and imported.
        requestedFileLiveData.consume(RequestedFileLiveData.OPEN_KEYS)?.let {
            importKeys(it.intent)
        }

        loadKeys()
    }

    override fun unsubscribe() {
        keyListUpdateRequiredLiveData.removeObservers(view as LifecycleOwner)
    }

    private lateinit var view: KeyListContract.View

}
