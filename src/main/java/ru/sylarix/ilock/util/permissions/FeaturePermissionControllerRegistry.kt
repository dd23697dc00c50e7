/*
 * Builds one instance of each of five permission controllers at construction and keys each one by
 * its permissionSetName(). All of them share a single PermissionsViewModel, so each controller
 * writes its state into the same object. Callers look controllers up by name or iterate over all
 * of them.
 */
package ru.sylarix.ilock.util.permissions

import android.content.Context
import ru.sylarix.ilock.util.log.ILogger

class FeaturePermissionControllerRegistry(
    val appContext: Context,
    val l: ILogger
) {

    /**
     * A single instance is passed to every controller so their grant states live side by side in
     * one view model.
     */
    private val permissionsViewModel = PermissionsViewModel()
    /**
     * Creating each controller runs its init block, which for the Bluetooth and location
     * controllers queries permission status right away. Keys default to class simple names; a
     * repeated name would make the later put replace the earlier one.
     */
    private val controllerMap: Map<String, IFeaturePermissionController> = HashMap<String, IFeaturePermissionController>().apply {
        val backgroundLocationApi30PermissionController = BackgroundLocationApi30PermissionController(appContext, l, permissionsViewModel)
        put(backgroundLocationApi30PermissionController.permissionSetName(), backgroundLocationApi30PermissionController)
        val backgroundLocationPermissionController = BackgroundLocationPermissionController(appContext, l, permissionsViewModel)
        put(backgroundLocationPermissionController.permissionSetName(), backgroundLocationPermissionController)
        val workInBackgroundPermissionController = WorkInBackgroundPermissionController(appContext, l, permissionsViewModel)
        put(workInBackgroundPermissionController.permissionSetName(), workInBackgroundPermissionController)
        val locationAndScannerPermissionController = LocationAndBluetoothConnectivityPermissionControllerApiLevel30AndLower(appContext, l, permissionsViewModel)
        put(locationAndScannerPermissionController.permissionSetName(), locationAndScannerPermissionController)
        val scannerPermissionController = BluetoothConnectivityPermissionControllerApiLevel31AndHigher(appContext, l, permissionsViewModel)
        put(scannerPermissionController.permissionSetName(), scannerPermissionController)
    }

    /**
     * Returns null when no controller is registered under that name.
     */
    fun controllerByName(controllerName: String): IFeaturePermissionController? {
        return controllerMap[controllerName]
    }

    /**
     * Returns a new list copied from the map; because the map is a HashMap, the order does not
     * follow registration order.
     */
    fun controllers(): List<IFeaturePermissionController> {
        return controllerMap.values.toList()
    }
}
