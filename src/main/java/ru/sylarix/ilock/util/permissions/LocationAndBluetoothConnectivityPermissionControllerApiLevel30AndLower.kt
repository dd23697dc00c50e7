/*
 * Checks the coarse and fine location runtime permissions and writes each one's grant state into
 * the shared PermissionsViewModel. Below API 23 (M) both are treated as granted. The flow matches
 * the Bluetooth controller. The constructor seeds the view model. requestPermissions asks for both
 * permissions in one dialog. onRequestPermissionsResult applies the results and opens the app
 * settings after a denial with no rationale. onActivityResult re-reads the status when settings
 * returns. Each callback returns true only for this controller's own codes.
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

class LocationAndBluetoothConnectivityPermissionControllerApiLevel30AndLower(
    appContext: Context,
    logger: ILogger,
    override val viewModel: PermissionsViewModel
) : AbstractFeaturePermissionController(appContext) {

    companion object {
        /**
         * The request-dialog code and the settings-return code differ so each callback recognises
         * only its own result.
         */
        private const val LOCATION_AND_SCANNER_PERMISSIONS_REQUEST_CODE = 1958
        private const val LOCATION_AND_SCANNER_ON_ACTIVITY_RESULT_CODE = 1959
    }

    /**
     * Tagged with this controller's set name, by default the class's simple name.
     */
    override val l = logger.newInstance().apply { setTag(permissionSetName()) }

    /**
     * l and viewModel are already set here, so the view model holds the current location state
     * from construction onward.
     */
    init {
        setPermissions()
    }

    private fun setPermissions() {
        val coarseLocationPermission: Boolean
        val fineLocationPermission: Boolean
        // Runtime permissions exist from API 23 (M); older devices grant them at install, so they
        // are reported as true without a query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseLocationPermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineLocationPermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
            coarseLocationPermission = coarseLocationPermissionStatus == PackageManager.PERMISSION_GRANTED
            fineLocationPermission = fineLocationPermissionStatus == PackageManager.PERMISSION_GRANTED
        } else {
            // Всегда true, разрешение не требуется для этой версии SDK
            coarseLocationPermission = true
            fineLocationPermission = true
        }
        // Both flags are stored separately; the combined LiveData comes from
        // provideLocationPermission in the view model.
        viewModel.applyCoarseLocationPermissionValue(coarseLocationPermission)
        viewModel.applyFineLocationPermissionValue(fineLocationPermission)
    }

    override fun providePermissionLiveData(): LiveData<Boolean> {
        return viewModel.provideLocationPermission()
    }

    /**
     * Reads the live system state on each call. Example: coarse granted and fine denied gives
     * false, because both are required.
     */
    override fun arePermissionsGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val coarseLocationPermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
            val fineLocationPermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)
            val coarseLocationPermission = coarseLocationPermissionStatus == PackageManager.PERMISSION_GRANTED
            val fineLocationPermission = fineLocationPermissionStatus == PackageManager.PERMISSION_GRANTED
            coarseLocationPermission && fineLocationPermission
        } else {
            // Всегда true, разрешение не требуется для этой версии SDK
            true
        }
    }

    /**
     * Below M no dialog is shown and no result callback arrives.
     */
    override fun requestPermissions(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val permissionsToRequest = mutableListOf<String>()
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION)
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
            ActivityCompat.requestPermissions(
                activity,
                permissionsToRequest.toTypedArray(),
                LOCATION_AND_SCANNER_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * Only the settings-return code is handled; resultCode and intent are ignored and the status
     * is re-read from the system.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        var isRequestCodeProcessed = false
        if (requestCode == LOCATION_AND_SCANNER_ON_ACTIVITY_RESULT_CODE) {
            setPermissions()
            isRequestCodeProcessed = true
        }
        return isRequestCodeProcessed
    }

    override fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean {
        var isRequestCodeProcessed = false
        if (requestCode == LOCATION_AND_SCANNER_PERMISSIONS_REQUEST_CODE) {
            // Mismatched array lengths skip all updates, but the request is still marked handled.
            if (permissions.size == grantResults.size) {
                try {
                    val result = mapOnRequestPermissionsResult(permissions, grantResults)
                    // Unlike the Bluetooth controller, there is no SDK check here; both flags come
                    // straight from the dialog result.
                    val coarseLocationPermission = isPermissionGranted(result, Manifest.permission.ACCESS_COARSE_LOCATION)
                    val fineLocationPermission = isPermissionGranted(result, Manifest.permission.ACCESS_FINE_LOCATION)
                    val permissionStatus = coarseLocationPermission && fineLocationPermission
                    viewModel.applyCoarseLocationPermissionValue(coarseLocationPermission)
                    viewModel.applyFineLocationPermissionValue(fineLocationPermission)
                    // The settings screen is considered only when at least one location permission
                    // was denied.
                    if (!permissionStatus) {
                        val coarseLocationNoRationale =
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                        val fineLocationNoRationale =
                            !ActivityCompat.shouldShowRequestPermissionRationale(
                                activity, Manifest.permission.ACCESS_FINE_LOCATION
                            )
                        // When either permission would show no rationale (for example after the
                        // user chose not to be asked again), the dialog cannot help, so the app
                        // details settings screen is opened instead.
                        if (coarseLocationNoRationale || fineLocationNoRationale) {
                            val intent = Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                data = Uri.fromParts("package", activity.packageName, null)
                            }
                            // That screen's return is delivered to onActivityResult with
                            // LOCATION_AND_SCANNER_ON_ACTIVITY_RESULT_CODE.
                            activity.startActivityForResult(
                                intent,
                                LOCATION_AND_SCANNER_ON_ACTIVITY_RESULT_CODE
                            )
                        }
                    }
                } catch (e: Throwable) {
                    l.e("onRequestPermissionsResult error:", e)
                    // After logging, the view model is rebuilt from the system state so a failed
                    // update leaves no stale values.
                    setPermissions()
                }
            }
            // A matching request code is always reported as consumed, whatever the outcome above.
            isRequestCodeProcessed = true
        }
        return isRequestCodeProcessed
    }
}
