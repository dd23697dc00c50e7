/*
 * Defines the two sides of the main screen. The presenter calls the view to show error and action
 * dialogs, open the key, scanner, settings and key-list fragments, and ask the system to save a
 * file. The presenter exposes the hex keyboard and handles an incoming intent.
 */
package ru.sylarix.ilock.users.mvp.main

import android.content.Intent
import android.graphics.drawable.Drawable

import java.io.File

import net.talsaren.ikey.hkb.IKeyHexKeyboard

import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract

/**
 * Main activity contract - iLock user app setup
 * */
class ILockUserContract {
    interface View: BaseContract.View {
        fun showErrorDialog(title: String, msg: String)

        /**
         * The icon defaults to null, so callers may omit it.
         */
        fun showActionDialog(title: String, msg: String, action: Runnable, icon: Drawable? = null)

        fun showKeyAddDialogFragment(params: AddKeyContract.Params)

        fun showKeyAutoFragment(params: AddKeyAutoContract.Params)

        fun showKeyEditFragment(base64Key: String)

        /**
         * Overload of the edit screen that takes structured parameters instead of a base64 key
         * string.
         */
        fun showKeyEditFragment(params: EditKeyContract.Parameters)

        fun getHexKB(): IKeyHexKeyboard

        /**
         * Nullable, so callers must handle a missing application.
         */
        fun getILockApplication(): ILockUserApplication?

        fun onBackPressed()

        fun showSettingsFragment()

        fun showScannerFragment()

        fun showKeysFragment()

        /**
         * May return null, so callers must check the result before using the activity.
         */
        fun activity(): ILockUserActivity?

        /**
         * Ask system for file save
         * */
        fun saveFile(fileToSave: File,
                     requestCode: Int,
                     filename: String? = null,
                     mimeType: String? = null,
                     savingInProcessMessage: String? = null,
                     successfullySavedMessage: String? = null,
                     failedToSaveMessage: String? = null,
                     abortedByUserMessage: String? = null
        )
    }

    interface Presenter: BaseContract.Presenter<View> {

        /**
         * Shared hex keyboard used when entering key codes.
         */
        val hexKB: IKeyHexKeyboard

        /**
         * Launch intent from firing activity
         * */
        fun launchIntent(intent: Intent?)
    }
}
