/*
 * Tracks only the background location grant, a separate permission from Android 10, and mirrors it
 * into the shared PermissionsViewModel. Construction stores the current grant. requestPermissions
 * asks for it, and onRequestPermissionsResult stores the answer and opens the app settings screen
 * when the denial cannot be asked again. onActivityResult re-checks the grant after that screen
 * closes, and below Android 10 the permission counts as granted and no request is made.
 */
package ru.sylarix.ilock.util.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData

import ru.sylarix.ilock.util.log.ILogger

/**
 * Permissions helper that manage "background"
 * location permission for all components;
 */
class BackgroundLocationPermissionController(
    appContext: Context,
    logger: ILogger,
    override val viewModel: PermissionsViewModel
) : AbstractFeaturePermissionController(appContext) {

    override val l: ILogger = logger.newInstance().apply { setTag(permissionSetName()) }

    init {
        // Seeds the view model with the current grant at construction, so observers start from the
        // real state.
        viewModel.applyBackgroundLocationPermissionValue(
            backgroundLocation = this.arePermissionsGranted()
        )
    }

    override fun providePermissionLiveData(): LiveData<Boolean> = viewModel.provideBackgroundLocation()

    override fun arePermissionsGranted(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val requiredPermission = Manifest.permission.ACCESS_BACKGROUND_LOCATION

            return ContextCompat.checkSelfPermission(appContext, requiredPermission) == PackageManager.PERMISSION_GRANTED
        }

        // Older versions have no separate background permission, so it is reported as granted.
        return true
    }

    override fun requestPermissions(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                BG_LOCATION_PERMISSION_REQUEST_CODE
            )
         }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == BG_ON_ACTIVITY_RESULT_CODE) {
            viewModel.applyBackgroundLocationPermissionValue(
                backgroundLocation = this.arePermissionsGranted()
            )

            return true
        }

        return false
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        // Below Android 10 this request code is not claimed, so false is returned even when the
        // code matches.
        if (requestCode == BG_LOCATION_PERMISSION_REQUEST_CODE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (permissions.size == grantResults.size) {
                try {
                    val permissionsResultMap = mapOnRequestPermissionsResult(permissions, grantResults)
                    val backgroundLocationIsGranted = isPermissionGranted(permissionsResultMap, Manifest.permission.ACCESS_BACKGROUND_LOCATION)


                    viewModel.applyBackgroundLocationPermissionValue(
                        backgroundLocation = backgroundLocationIsGranted
                    )

                    if (!backgroundLocationIsGranted) {
                        // A denial with no rationale to show right after asking means the dialog
                        // will not reappear, so only the settings screen can grant the permission.
                        val backgroundNoRationale = !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

                        if (backgroundNoRationale) {
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                                val uri = Uri.fromParts("package", activity.packageName, null)
                                it.data = uri

                                activity.startActivityForResult(it, BG_ON_ACTIVITY_RESULT_CODE)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    l.e("onRequestPermissionsResult error:", throwable)

                    // On failure the grant is stored as denied rather than re-read from the
                    // system.
                    viewModel.applyBackgroundLocationPermissionValue(
                        backgroundLocation = false
                    )
                }
            }

            return true
        }

        return false
    }

    companion object {
        /**
         * Request codes matched in the callbacks above; they differ from the other location
         * controller's codes, so both can share one activity.
         */
        private const val BG_LOCATION_PERMISSION_REQUEST_CODE: Int = 1968
        private const val BG_ON_ACTIVITY_RESULT_CODE: Int = 1969
    }
}
