/*
 * Checks the Android 12 (API 31) Bluetooth scan and connect runtime permissions and writes each
 * one's grant state into the shared PermissionsViewModel. Below API 31 both are treated as
 * granted. The constructor seeds the view model first. requestPermissions asks the system for both
 * permissions at once. onRequestPermissionsResult then updates the view model and, after a denial
 * with no rationale, opens the app's settings screen. onActivityResult re-reads the real status
 * when that screen returns. The host must forward both activity callbacks, and each returns true
 * only for this controller's own request code.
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

class BluetoothConnectivityPermissionControllerApiLevel31AndHigher(
    appContext: Context,
    logger: ILogger,
    override val viewModel: PermissionsViewModel
) : AbstractFeaturePermissionController(appContext) {

    companion object {
        /**
         * The two codes differ so that a permission-dialog result and a return from the settings
         * screen reach different handlers.
         */
        private const val BLE_SCANNER_AND_CONNECTIVITY_PERMISSIONS_REQUEST_CODE = 1977
        private const val BLE_SCANNER_AND_CONNECTIVITY_ON_ACTIVITY_RESULT_CODE = 1978
    }

    /**
     * Tagged with permissionSetName(), which is this class's simple name unless overridden, so log
     * lines from this controller can be told apart.
     */
    override val l = logger.newInstance().apply { setTag(permissionSetName()) }

    /**
     * Runs after viewModel and l are initialised because it comes later in declaration order, so
     * the view model holds the current grant state before anyone observes it.
     */
    init {
        setPermissions()
    }

    private fun setPermissions() {
        val bluetoothScannerAPI31Permission: Boolean
        val bluetoothConnectionAPI31Permission: Boolean

        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are runtime permissions only from API 31 (S), so
        // older devices skip the system query.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bluetoothScannerAPI31PermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN)
            val bluetoothConnectionAPI31PermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT)
            bluetoothScannerAPI31Permission =
                bluetoothScannerAPI31PermissionStatus == PackageManager.PERMISSION_GRANTED
            bluetoothConnectionAPI31Permission =
                bluetoothConnectionAPI31PermissionStatus == PackageManager.PERMISSION_GRANTED
        } else {
            // Всегда true, разрешение не требуется для этой версии SDK
            bluetoothScannerAPI31Permission = true
            bluetoothConnectionAPI31Permission = true
        }

        // Each permission is written separately; how the view model derives the LiveData returned
        // below is up to the view model.
        viewModel.applyBluetoothScannerAPI31PermissionValue(bluetoothScannerAPI31Permission)
        viewModel.applyBluetoothConnectionAPI31PermissionValue(bluetoothConnectionAPI31Permission)
    }

    override fun providePermissionLiveData(): LiveData<Boolean> {
        return viewModel.provideBluetoothAPI31Permission()
    }

    /**
     * Queries the system on every call instead of reading the view model, so it reflects changes
     * made outside the app. Example: scan granted and connect denied gives true && false = false.
     */
    override fun arePermissionsGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val bluetoothScannerAPI31PermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_SCAN)
            val bluetoothConnectionAPI31PermissionStatus =
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.BLUETOOTH_CONNECT)
            val bluetoothScannerAPI31Permission =
                bluetoothScannerAPI31PermissionStatus == PackageManager.PERMISSION_GRANTED
            val bluetoothConnectionAPI31Permission =
                bluetoothConnectionAPI31PermissionStatus == PackageManager.PERMISSION_GRANTED
            bluetoothScannerAPI31Permission && bluetoothConnectionAPI31Permission
        } else {
            // Всегда true, разрешение не требуется для этой версии SDK
            true
        }
    }

    /**
     * On devices below S nothing is requested and no onRequestPermissionsResult callback follows.
     */
    override fun requestPermissions(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val permissionsToRequest = mutableListOf<String>()
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_SCAN)
            permissionsToRequest.add(Manifest.permission.BLUETOOTH_CONNECT)
            ActivityCompat.requestPermissions(
                activity,
                permissionsToRequest.toTypedArray(),
                BLE_SCANNER_AND_CONNECTIVITY_PERMISSIONS_REQUEST_CODE
            )
        }
    }

    /**
     * resultCode and intent are not used; returning from the settings screen only triggers a fresh
     * status read from the system.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        var isRequestCodeProcessed = false
        if (requestCode == BLE_SCANNER_AND_CONNECTIVITY_ON_ACTIVITY_RESULT_CODE) {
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
        if (requestCode == BLE_SCANNER_AND_CONNECTIVITY_PERMISSIONS_REQUEST_CODE) {
            // If the two arrays differ in length, nothing is applied, but the code is still
            // reported as handled below.
            if (permissions.size == grantResults.size) {
                try {
                    val result = mapOnRequestPermissionsResult(permissions, grantResults)
                    // Starting at true keeps both permissions counted as granted when the SDK
                    // check below does not run.
                    var bluetoothScannerPermission = true
                    var bluetoothConnectionPermission = true
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        bluetoothScannerPermission = isPermissionGranted(result, Manifest.permission.BLUETOOTH_SCAN)
                        bluetoothConnectionPermission = isPermissionGranted(result, Manifest.permission.BLUETOOTH_CONNECT)
                    }

                    val permissionStatus = bluetoothScannerPermission && bluetoothConnectionPermission
                    viewModel.applyBluetoothScannerAPI31PermissionValue(bluetoothScannerPermission)
                    viewModel.applyBluetoothConnectionAPI31PermissionValue(bluetoothConnectionPermission)
                    // Runs only when at least one of the two permissions was denied.
                    if (!permissionStatus) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            val bluetoothScanNoRationale =
                                !ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity, Manifest.permission.BLUETOOTH_SCAN
                                )
                            val bluetoothConnectNoRationale =
                                !ActivityCompat.shouldShowRequestPermissionRationale(
                                    activity, Manifest.permission.BLUETOOTH_CONNECT
                                )
                            // If the system would show no rationale for either permission (for
                            // example after the user chose not to be asked again), the app details
                            // settings screen is opened. Example: scan denied but rationale
                            // available, connect denied with no rationale gives false || true, so
                            // settings opens.
                            if (bluetoothScanNoRationale || bluetoothConnectNoRationale) {
                                val intent = Intent().apply {
                                    action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                    data = Uri.fromParts("package", activity.packageName, null)
                                }
                                // The result comes back through onActivityResult with the second
                                // code, which re-runs setPermissions.
                                activity.startActivityForResult(
                                    intent,
                                    BLE_SCANNER_AND_CONNECTIVITY_ON_ACTIVITY_RESULT_CODE
                                )
                            }
                        }
                    }
                } catch (e: Throwable) {
                    l.e("onRequestPermissionsResult error:", e)
                    // On any failure, the view model is rebuilt from the actual system state so it
                    // never keeps partly applied values.
                    setPermissions()
                }
            }
            // Set whenever the request code matches, even when the arrays were mismatched, so the
            // caller treats the callback as consumed.
            isRequestCodeProcessed = true
        }
        return isRequestCodeProcessed
    }
}
