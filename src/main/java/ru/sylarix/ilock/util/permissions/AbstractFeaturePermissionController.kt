package ru.sylarix.ilock.util.permissions

import android.content.Context
import android.content.pm.PackageManager

import ru.sylarix.ilock.util.log.ILogger

/**
 * Abstract wrapper for some set of permissions to work with.
 *
 * Because some permissions can be unrelated to each other, this wrapper is used to set as many
 * controllers as there are permission groups, so to manage each of these groups separately.
 */
abstract class AbstractFeaturePermissionController(override val appContext: Context) : IFeaturePermissionController {

    /**
     * A logger that shows a name of permission set managed by particular controller as a tag.
     * Note that the set name comes from the permissionSetName implementation.
     */
    abstract val l: ILogger

    /**
     * A view model that looks after permissions needed by particular implementation.
     */
    abstract val viewModel: PermissionsViewModel

    /**
     * Map permission array and their respective grant results to form single map of results by each
     * of requested and granted permissions.
     * The map keys here are permission names, and map values are result codes, see
     * [PackageManager.PERMISSION_GRANTED] and [PackageManager.PERMISSION_DENIED].
     * @param[permissions] an array of requested permissions.
     * @param[grantResults] an array of granted results from user by each of [permissions].
     * @return map of permissions and their respective grant results.
     */
    @Throws(IllegalArgumentException::class)
    protected fun mapOnRequestPermissionsResult(permissions: Array<out String>, grantResults: IntArray): Map<String, Int> {
        // The two arrays are paired by index, so a length mismatch means results cannot be matched
        // to permissions. The callers shown check the sizes first and skip the whole result
        // instead.
        if (permissions.size != grantResults.size) {
            throw IllegalArgumentException(
                "Permissions array size [${permissions.size}] must match grant results array size [${grantResults.size}]!"
            )
        }

        // Each permission maps to the result at the same index. For permissions [COARSE, FINE] and
        // results [0, -1], the map is {COARSE=0, FINE=-1}, where 0 is PERMISSION_GRANTED and -1 is
        // PERMISSION_DENIED. A name given twice keeps its last result.
        return HashMap<String, Int>().apply {
            for (i in permissions.indices) {
                put(permissions[i], grantResults[i])
            }
        }
    }

    /**
     * Check whether the given permission is granted in a permissions result map.
     * A permission that is missing from the map counts as denied.
     * @param[permissionsMap] a result from mapOnRequestPermissionsResult() invoking.
     * @param[permissionName] a name of permission you want to check for return result.
     * @return The permission grant state.
     */
    private fun isPermissionFromPermissionsResultIsGranted(permissionsMap: Map<String, Int>, permissionName: String): Boolean {
        // Only an exact PERMISSION_GRANTED counts as granted. Any other code, or a name absent
        // from the map (as when an interrupted request returns both arrays empty), reads as
        // denied.
        return permissionsMap.getOrElse(permissionName) { PackageManager.PERMISSION_DENIED } == PackageManager.PERMISSION_GRANTED
    }

    /**
     * @see[isPermissionFromPermissionsResultIsGranted]
     */
    protected fun isPermissionGranted(permissionsMap: Map<String, Int>, permissionName: String): Boolean {
        return isPermissionFromPermissionsResultIsGranted(permissionsMap, permissionName)
    }
}
