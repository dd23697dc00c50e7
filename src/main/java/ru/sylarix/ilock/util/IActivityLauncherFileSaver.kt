package ru.sylarix.ilock.util

import android.app.Activity
import android.content.Context
import android.content.Intent

/**
 * One implementation drives a whole save: launch, progress message, saving the result, and one of
 * the outcome callbacks.
 */
interface IActivityLauncherFileSaver {
    /**
     * Called when it's time to launch an activity
     */
    fun launchSaveIntentRequest(activity: Activity)

    /**
     * Called when file was saved successfully
     */
    fun fileSuccessfullySaved(msg: String?)

    /**
     * Called when there is some problems with saving file
     */
    fun failedToSaveFile(msg: String?)

    /**
     * Called when file saving was aborted by canceling file saving action at some step
     */
    fun abortedByUser(msg: String?)

    /**
     * Called when saving should be aborted
     */
    fun abortSaving()

    /**
     * Message for show to user only before saving is done
     */
    fun savingInProcess(msg: String?)

    /**
     * Called when it's time to save file
     */
    fun saveFileAt(activityResult: Intent, context: Context)

    /**
     * Unique request code that would be used as request code for launching file saver activity to call this class
     * @see saveFileAt
     */
    fun requestCode() : Int
}
