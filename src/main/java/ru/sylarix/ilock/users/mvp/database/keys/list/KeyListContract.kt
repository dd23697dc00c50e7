package ru.sylarix.ilock.users.mvp.database.keys.list

import android.content.Context
import android.content.Intent

import java.io.File

import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract
import ru.sylarix.ilock.users.sql.KeyModel

class KeyListContract {

    interface View: ILockUserContract.View {

        /**
         * Add key item to view list adapter
         * */
        fun addKeyItem(keyItem: KeyListItem)

        /**
         * Position is the item's index in the list adapter and must be valid for the current list.
         */
        fun updateKeyItem(position: Int, keyItem: KeyListItem)

        /**
         * Set inactive for all key items
         * */
        fun setInactiveAllKeyItems()

        fun resumed(): Boolean

        fun updateItems(keys: List<KeyModel>)

        /**
         * Position is the adapter index, as passed to the presenter's deleteKey.
         */
        fun removeKeyItem(position: Int)

        /**
         * Show status in toolbar subtext
         * */
        fun showDeviceStateInfo(iLockData: ILockConnectionLiveData.Model?)

        /**
         * Request system file save interface
         * */
        fun requestActionSaveOrSend(file: File)

        /**
         * Show empty list stub or not
         * */
        fun showEmptyListWarning(visible: Int, overallAmount: Int)

        fun setOverallAmount(overallAmount: Int)
    }

    interface Presenter: BaseContract.Presenter<View> {
        /**
         * Set key active
         * */
        fun setActive(key: KeyListItem, position: Int)

        /**
         * Open door
         * */
        fun openDoor(key: KeyListItem)

        /**
         * Delete key
         * */
        fun deleteKey(id: Long, position: Int)

        /**
         * Load key chain
         * */
        fun loadKeys()

        /**
         * Start exporting key base
         * */
        fun exportKeys()

        /**
         * Start sharing key
         * */
        fun shareKey(key: KeyListItem)

        /**
         * Start importing keys from intent
         * */
        fun importKeys(intent: Intent)

        /**
         * Request for receiving file from system intent
         * */
        fun requestImport()
    }

    companion object {
        /**
         * Always the same path in the app's private files directory, so each export or share
         * overwrites the previous file.
         */
        fun getILockShareKeysTempFile(context: Context): File {
            return File(context.filesDir, KeyListContract.KEYS_FILE_NAME)
        }

        const val KEYS_FILE_NAME = "ilock_keys.json"

        /**
         * Passed as the request code of the save request, so the result can be matched back to it.
         */
        const val FILE_SAVE_REQUEST_CODE = 100122
    }

}
