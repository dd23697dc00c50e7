/*
 * Tracks whether the system restricts this app's background work and publishes the answer as a
 * Boolean through PermissionsViewModel. arePermissionsGranted reads
 * ActivityManager.isBackgroundRestricted on API 28 and up, and counts as granted below that.
 * updatePermissionInfo pushes the answer once at construction, and again when the app details
 * screen opened by requestPermissions comes back with BG_WORK_ON_ACTIVITY_RESULT_CODE. There is no
 * runtime permission dialog here, so onRequestPermissionsResult never claims a result.
 */
package ru.sylarix.ilock.util.permissions

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.lifecycle.LiveData

import ru.sylarix.ilock.util.log.ILogger

/**
 * Permission helper for the work in background: from API 28 the user can restrict the app's
 * background work, which the system settings of the app lift again.
 */
class WorkInBackgroundPermissionController(
    appContext: Context,
    logger: ILogger,
    override val viewModel: PermissionsViewModel
) : AbstractFeaturePermissionController(appContext) {

    /**
     * A separate logger instance, tagged with permissionSetName(), so this controller's lines
     * carry their own tag.
     */
    override val l: ILogger = logger.newInstance().apply { setTag(permissionSetName()) }

    init {
        updatePermissionInfo()
    }

    override fun providePermissionLiveData(): LiveData<Boolean> = viewModel.provideWorkInBackgroundPermission()

    override fun arePermissionsGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val activityManager = appContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            return !activityManager.isBackgroundRestricted
        }

        return true
    }

    override fun updatePermissionInfo() {
        viewModel.applyWorkInBackgroundPermissionValue(arePermissionsGranted())
    }

    override fun requestPermissions(activity: Activity) {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
            it.data = Uri.fromParts("package", activity.packageName, null)

            activity.startActivityForResult(it, BG_WORK_ON_ACTIVITY_RESULT_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == BG_WORK_ON_ACTIVITY_RESULT_CODE) {
            updatePermissionInfo()

            // The resultCode is not looked at: the restriction is read again from ActivityManager
            // whatever the user did there, and true tells the caller the result was consumed.
            return true
        }

        return false
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean = false

    companion object {
        private const val BG_WORK_ON_ACTIVITY_RESULT_CODE: Int = 1988
    }
}
