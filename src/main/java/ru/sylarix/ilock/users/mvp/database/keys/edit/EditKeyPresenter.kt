/*
 * Backs the key edit screen. It reads the key being edited from the view, writes it to the key
 * table through a KeyMapper, and raises two live-data flags that other screens observe. attach
 * must run first: it injects the fields, sets the log tag and looks up the mapper. Each write
 * (insert, update, activate, delete) changes the table, sets both flags to true, shows a short
 * message and closes the view; any Throwable is logged and a failure message shown instead, and
 * the view stays open.
 */
package ru.sylarix.ilock.users.mvp.database.keys.edit

import android.content.Context
import android.content.Intent

import dagger.Lazy

import java.text.MessageFormat

import javax.inject.Inject

import net.talsaren.kab.utility.Hex

import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.model.KeyListChangedLiveData
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListUpdateRequiredLiveData
import ru.sylarix.ilock.users.sql.ILockUserDatabase
import ru.sylarix.ilock.users.sql.KeyMapper
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.URIUtils
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.longMessage
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.log.ILogger

class EditKeyPresenter : EditKeyContract.Presenter {

    //region: Injected modules
    @Inject
    lateinit var context: Context
    @Inject
    lateinit var database: ILockUserDatabase
    @Inject
    lateinit var l: ILogger
    @Inject
    lateinit var uriUtils: Lazy<URIUtils>
    @Inject
    lateinit var keyListChangedLiveData: KeyListChangedLiveData
    @Inject
    lateinit var keyListUpdateRequiredLiveData: KeyListUpdateRequiredLiveData
    @Inject
    lateinit var doorSequence: OpenDoorProcess
    /**
     * Assigned only in attach; if the database lookup there throws, it stays uninitialized.
     */
    private lateinit var mapper: KeyMapper
    //endregion

    //region: View
    private lateinit var view: EditKeyContract.View
    //endregion

    //region: String literals
    private val strNoDB by lazy { context.getString(R.string.keys_fatal_no_database) }
    /**
     * Each string is resolved lazily because context is injected only in attach; reading one
     * before then would fail.
     */
    private val strFailedToDeleteKey by lazy { context.getString(R.string.keys_failed_to_del_key) }
    private val strUnnamed by lazy { context.getString(R.string.icommon_ct_unnamed) }
    private val strShareSubject by lazy { context.getString(R.string.keys_share_subj) }
    private val strShareSelectorTitle by lazy { context.getString(R.string.keys_share_selector) }
    private val strFailedToActivateKey by lazy { context.getString(R.string.keys_failed_to_activate_key) }
    private val strFailedToAddNewKey by lazy { context.getString(R.string.keys_failed_to_add_new_key) }
    private val strFailedToUpdateKey by lazy { context.getString(R.string.keys_failed_to_update_key) }
    /**
     * These three are MessageFormat patterns, each formatted with the key's name as its only
     * argument.
     */
    private val strKeyDeletedPattern by lazy { context.getString(R.string.fek_deleted) }
    private val strKeyCreatedPattern by lazy { context.getString(R.string.fek_created) }
    private val strKeyUpdatedPattern by lazy { context.getString(R.string.fek_updated) }
    private val strDefaultName by lazy { context.getString(R.string.keys_default_name) }
    //endregion

    //region: Logic
    override fun updateModel() {
        val model = view.getModel()
        try {
            // An active key first has every key cleared through setInactiveAll, so the row written
            // next is left as the active one.
            if (model.isActive) {
                mapper.setInactiveAll()
            }
            mapper.update(model, "id = ?", model.id)
            // Both flags are set before the view closes, so observers see the change even though
            // this screen goes away.
            keyListUpdateRequiredLiveData.value = true
            keyListChangedLiveData.value = true
            view.activity()?.shortMessage(MessageFormat.format(strKeyUpdatedPattern, view.getModel().name))
            view.close()
        } catch (e: Throwable) {
            l.e("Failed to update key:", e)
            view.activity().shortMessage(strFailedToUpdateKey)
        }
    }

    override fun insertModel() {
        val model = view.getModel()
        // A null or blank name becomes the default name, and the creation time is stamped on every
        // insert.
        model.name = if (model.name.isNullOrBlank()) strDefaultName else model.name
        model.creationTimestamp = System.currentTimeMillis()
        try {
            if (model.isActive) {
                mapper.setInactiveAll()
            }
            // The id returned by the insert is kept in the model, so later calls on this model
            // address the new row.
            model.id = mapper.insert(model)
            keyListUpdateRequiredLiveData.value = true
            keyListChangedLiveData.value = true
            view.activity()?.shortMessage(MessageFormat.format(strKeyCreatedPattern, view.getModel().name))
            view.close()
        } catch (e: Throwable) {
            l.e("Failed to add key:", e)
            view.activity().shortMessage(strFailedToAddNewKey)
        }
    }

    override fun openDoor() {
        val model = view.getModel()
        // Submits the key's code to the door process; this call does not wait for a result.
        doorSequence.submitTask(OpenDoorProcess.Task.OpenTask(model.code, null, true))
    }

    override fun setActive(active: Boolean) {
        try {
            val model = view.getModel()
            if (active) {
                mapper.setInactiveAll()
                // Activation runs as two calls: clear all keys, then set this id.
                mapper.setActive(model.id)
            } else {
                // Only this key's active flag is cleared; the other keys keep theirs.
                mapper.update(KeyModel().apply { isActive = false }, arrayOf("isActive"), 101, "id = ?", model.id)
            }
            // The in-memory model changes only after the database call has succeeded; on failure
            // it keeps its old flag.
            model.isActive = active
            keyListChangedLiveData.value = true
            keyListUpdateRequiredLiveData.value = true
            view.close()
        } catch (e: Throwable) {
            l.e("Failed to set key active:", e)
            view.activity().shortMessage(strFailedToActivateKey)
        }
    }

    override fun shareModel() {
        val model = view.getModel()
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/html"
        // Subject is the share prefix, the display name from getName, then "@" and the code as a
        // pretty hex string.
        intent.putExtra(Intent.EXTRA_SUBJECT, "$strShareSubject ${model.getName()} @ ${Hex.toPrettyHexString(model.code)}")
        intent.putExtra(Intent.EXTRA_TEXT, uriUtils.get().generateShareKeyLink(model.generateAppLink()))
        view.activity()?.startActivity(Intent.createChooser(intent, strShareSelectorTitle))
    }

    /**
     * Null or blank names show as the unnamed string; the null check runs before the non-null
     * assertion.
     */
    private fun KeyModel.getName() = if (this@getName.name.isNullOrBlank()) strUnnamed else this@getName.name!!

    override fun deleteModel() {
        try {
            // Rows are deleted by id; the message that follows still reads the name from the
            // view's model.
            mapper.deleteByIPK(view.getModel().id)
            keyListUpdateRequiredLiveData.value = true
            keyListChangedLiveData.value = true
            view.activity()?.shortMessage(MessageFormat.format(strKeyDeletedPattern, view.getModel().name))
            view.close()
        } catch (e: Throwable) {
            l.e("Failed to delete key:", e)
            view.activity().shortMessage(strFailedToDeleteKey)
        }
    }

    override fun subscribe() {
        // Do nothing
    }

    override fun unsubscribe() {
        // Do nothing
    }

    override fun attach(view: EditKeyContract.View): EditKeyPresenter {
        this.view = view
        // Injection must come before any injected field is used, including the logger on the next
        // line.
        view.getILockApplication()!!.iLockUsrComponent().inject(this)
        l.setTag(this.javaClass.canonicalName)
        try {
            mapper = database.getMapper(KeyModel::class.java) as KeyMapper
        } catch (e: Throwable) {
            view.activity().longMessage(strNoDB)
            l.e("Failed to get mapper instance for key table!", e)
            // Without a mapper the view is sent to the scanner fragment.
            view.showScannerFragment()
        }
        return this
    }
    //endregion
}
