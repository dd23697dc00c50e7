/*
 * Picks the scanner permissions by API level and checks them through SystemUtils, while requests
 * go through controllers looked up by name in the registry. The fields are lateinit and filled by
 * setDependencies, so any check, request or warning before that call throws. The warning text and
 * both controllers are lazy: they are resolved on first access and then cached, so the registry
 * must already hold the named controllers by then.
 */
package ru.sylarix.ilock.util.permissions.scan

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.StringRes
import ru.sylarix.ilock.device.device.util.SystemUtils
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry
import ru.sylarix.ilock.util.permissions.IFeaturePermissionController

class ScannerPermissionsHelper(@StringRes override val lackingBlePermissionsApi30AndLower: Int,
                               @StringRes override val lackingBlePermissionsApi31AndHigher: Int) : IScannerPermissions {

    private lateinit var context: Context

    private lateinit var featurePermissionControllerRegistry: FeaturePermissionControllerRegistry

    private lateinit var systemUtils: SystemUtils

    override fun setDependencies(
        context: Context,
        featurePermissionControllerRegistry: FeaturePermissionControllerRegistry,
        systemUtils: SystemUtils
    ) {
        this.context = context
        this.featurePermissionControllerRegistry = featurePermissionControllerRegistry
        this.systemUtils = systemUtils
    }

    override fun scannerPermissionsGranted(): Boolean {
        // From API 23 to 30 scanning needs coarse and fine location, and from 31 it needs
        // Bluetooth scan and connect. Below 23 the result is always true. For example, SDK 30
        // checks location and SDK 31 checks Bluetooth.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            if (!systemUtils.isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)) return false
            if (!systemUtils.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) return false
            true
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!systemUtils.isPermissionGranted(Manifest.permission.BLUETOOTH_SCAN)) return false
            if (!systemUtils.isPermissionGranted(Manifest.permission.BLUETOOTH_CONNECT)) return false
            true
        } else {
            true
        }
    }


    // Name of the permission controller registered for the current API level
    override val scanPermissionsSetName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        "BluetoothConnectivityPermissionControllerApiLevel31AndHigher"
    } else {
        "LocationAndBluetoothConnectivityPermissionControllerApiLevel30AndLower"
    }

    /**
     * If no controller is registered under the name, the safe call does nothing.
     * scannerPermissionsController, looking up the same name, fails instead.
     */
    override fun Activity.requestScanPermissions() {
        featurePermissionControllerRegistry
            .controllerByName(scanPermissionsSetName)
            ?.requestPermissions(this)
    }

    /**
     * The first call triggers the lazy lookup of the background controller.
     */
    override fun bgWorkEnabled(): Boolean {
        return bgPermissionController.arePermissionsGranted()
    }

    override fun Activity.requestBGPermission() {
        bgPermissionController.requestPermissions(this)
    }

    override val strScanPermissionsWarning by lazy {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            context.getString(lackingBlePermissionsApi31AndHigher)
        } else {
            context.getString(lackingBlePermissionsApi30AndLower)
        }
    }

    override val scannerPermissionsController : IFeaturePermissionController  by lazy {
        // requireNotNull throws IllegalArgumentException when the registry has no controller under
        // that name. lazy caches only a successful result, so the lookup is retried on the next
        // access.
        requireNotNull(featurePermissionControllerRegistry.controllerByName(scanPermissionsSetName))
    }

    override val bgPermissionController : IFeaturePermissionController by lazy {
        requireNotNull(featurePermissionControllerRegistry.controllerByName("WorkInBackgroundPermissionController"))
    }
}
