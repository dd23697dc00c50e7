/*
 * Tracks coarse, fine and background location grants for the location feature, pushes them into
 * the shared PermissionsViewModel and drives the request flow. Construction reads the current
 * grants into the view model. requestPermissions asks the system for the permissions that fit the
 * running API level, and the activity must forward the answer to onRequestPermissionsResult. That
 * method updates the view model and, when a denial cannot be asked again, opens the app settings
 * screen. The return from that screen must be forwarded to onActivityResult, which re-reads every
 * grant; each callback returns true only for one of this controller's two request codes.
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
 * Permissions helper that manage "coarse" and "fine"
 * location permission for all other components
 * (and "background" location on Android 10).
 */
class BackgroundLocationApi30PermissionController(
    appContext: Context,
    logger: ILogger,
    override val viewModel: PermissionsViewModel
) : AbstractFeaturePermissionController(appContext) {

    /**
     * Own logger instance derived from the given one and tagged with permissionSetName(), so its
     * messages can be told apart from those of other controllers.
     */
    override val l: ILogger = logger.newInstance().apply { setTag(permissionSetName()) }

    init {
        // Seeds the view model with the real grant state at construction, so observers of
        // providePermissionLiveData() see current values before any request is made.
        setPermissions()
    }

    private fun setPermissions() {
        // Below Android 6.0 location permissions are granted at install time, so both are reported
        // as granted without a check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            viewModel.applyCoarseLocationPermissionValue(
                coarseLocation = (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            )
            viewModel.applyFineLocationPermissionValue(
                fineLocation = (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            )
        } else {
            viewModel.applyCoarseLocationPermissionValue(true)
            viewModel.applyFineLocationPermissionValue(true)
        }

        // Background location is a separate permission only from Android 10; on older versions it
        // is reported as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            viewModel.applyBackgroundLocationPermissionValue(
                backgroundLocation = (ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
            )
        } else {
            viewModel.applyBackgroundLocationPermissionValue(true)
        }
    }

    override fun providePermissionLiveData(): LiveData<Boolean> = viewModel.provideLocationPermission()

    /**
     * Checks only coarse and fine location, not background, and below Android 6.0 the result stays
     * true. Example: coarse granted and fine denied on API 28 gives false.
     */
    override fun arePermissionsGranted(): Boolean {
        var granted = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseLocationRequest = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
            val fineLocationRequest = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

            granted = coarseLocationRequest && fineLocationRequest
        }

        return granted
    }

    override fun requestPermissions(activity: Activity) {
        // Below Android 6.0 nothing is requested. Android 10 exactly also asks for background
        // location in the same dialog, and every other version from 6.0 asks only for coarse and
        // fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {

            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                LOCATION_BG_API_30_PERMISSIONS_REQUEST_CODE
            )
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION),
                LOCATION_BG_API_30_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * resultCode and intent are ignored. Coming back from the settings screen re-reads all three
     * grants from the system, since the user may have changed any of them there.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        if (requestCode == LOCATION_BG_API_30_ON_ACTIVITY_RESULT_CODE) {
            setPermissions()
            return true
        }

        return false
    }

    override fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        if (requestCode == LOCATION_BG_API_30_PERMISSIONS_REQUEST_CODE) {
            // If the array sizes differ, nothing is updated, yet the request is still reported as
            // handled below.
            if (permissions.size == grantResults.size) {
                try {
                    val permissionsResultMap = mapOnRequestPermissionsResult(permissions, grantResults)

                    val coarseLocationIsGranted = isPermissionGranted(permissionsResultMap, Manifest.permission.ACCESS_COARSE_LOCATION)
                    val fineLocationIsGranted = isPermissionGranted(permissionsResultMap, Manifest.permission.ACCESS_FINE_LOCATION)

                    // Starts true so that on versions other than Android 10, where background
                    // location was not requested, it does not affect the combined result.
                    var backgroundLocationIsGranted = true
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                        backgroundLocationIsGranted = isPermissionGranted(permissionsResultMap, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        viewModel.applyBackgroundLocationPermissionValue(
                            backgroundLocation = backgroundLocationIsGranted
                        )
                    }

                    // Example: on Android 10 with coarse and fine granted but background denied,
                    // this is false and the rationale checks below run.
                    val locationIsGranted = coarseLocationIsGranted && fineLocationIsGranted && backgroundLocationIsGranted
                    viewModel.applyCoarseLocationPermissionValue(coarseLocationIsGranted)
                    viewModel.applyFineLocationPermissionValue(fineLocationIsGranted)

                    if (!locationIsGranted) {
                        // These flags are true for a denied permission when the system would not
                        // show a rationale. Right after a denial, that means the user chose not to
                        // be asked again, so no dialog will reappear and the app settings screen
                        // is the only way to grant. A granted permission never shows a rationale,
                        // so it is left out.
                        val coarseLocationNoRationale = !coarseLocationIsGranted &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        val fineLocationNoRationale = !fineLocationIsGranted &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        val backgroundNoRationale = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            !backgroundLocationIsGranted &&
                                !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        } else
                            false

                        // One permanently denied permission is enough to open the app details
                        // settings, and the return lands in onActivityResult with the settings
                        // request code.
                        if (coarseLocationNoRationale || fineLocationNoRationale || backgroundNoRationale) {
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                                val uri = Uri.fromParts("package", activity.packageName, null)
                                it.data = uri

                                activity.startActivityForResult(it, LOCATION_BG_API_30_ON_ACTIVITY_RESULT_CODE)
                            }
                        }
                    }
                } catch (throwable: Throwable) {
                    // On any failure the answer is dropped, and the view model is refreshed from
                    // the system's actual grant state instead.
                    l.e("onRequestPermissionsResult error:", throwable)

                    setPermissions()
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
        private const val LOCATION_BG_API_30_PERMISSIONS_REQUEST_CODE: Int = 1998
        private const val LOCATION_BG_API_30_ON_ACTIVITY_RESULT_CODE: Int = 1999
    }
}
