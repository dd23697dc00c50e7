/*
 * Contract for a controller that owns one group of permissions. It exposes the group's state as
 * LiveData, checks and requests the permissions, and handles both activity callbacks, returning
 * true when the request code is its own.
 */
package ru.sylarix.ilock.util.permissions

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData

interface IFeaturePermissionController {

    val appContext: Context

    /**
     * The default name is the implementing class's simple name; the registry uses this as its
     * lookup key.
     */
    fun permissionSetName(): String = this.javaClass.simpleName

    fun providePermissionLiveData(): LiveData<Boolean>
    fun requestPermissions(activity: Activity)
    fun arePermissionsGranted(): Boolean
    /**
     * A no-op by default; implementations may override it to refresh their state.
     */
    fun updatePermissionInfo() {
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): Boolean
}
