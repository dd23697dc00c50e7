/*
 * Describes a helper that checks and requests the permissions needed for scanning and background
 * work. setDependencies has to run first, because the checks, requests, warning text and
 * controllers rely on what it supplies. The request methods are Activity extension members, so
 * callers invoke them within a helper's scope, such as with(helper).
 */
package ru.sylarix.ilock.util.permissions.scan

import android.app.Activity
import android.content.Context
import ru.sylarix.ilock.device.device.util.SystemUtils
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry
import ru.sylarix.ilock.util.permissions.IFeaturePermissionController

interface IScannerPermissions {


    fun setDependencies(
        context: Context,
        featurePermissionControllerRegistry: FeaturePermissionControllerRegistry,
        systemUtils: SystemUtils
    )

    fun scannerPermissionsGranted(): Boolean

    val lackingBlePermissionsApi30AndLower: Int
    val lackingBlePermissionsApi31AndHigher: Int



    fun Activity.requestScanPermissions()

    fun bgWorkEnabled(): Boolean

    fun Activity.requestBGPermission()

    val strScanPermissionsWarning: String

    val scanPermissionsSetName: String




    val scannerPermissionsController: IFeaturePermissionController

    val bgPermissionController : IFeaturePermissionController


}
