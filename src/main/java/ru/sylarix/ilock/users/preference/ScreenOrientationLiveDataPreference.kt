/*
 * Persists the orientation setting as decimal text; portrait (0) is the default.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Screen orientation of the app: 0 portrait, 1 landscape.
 */
class ScreenOrientationLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Int>(appContext) {

    override fun defaultValue(): Int = 0

    /**
     * Text that is not an integer reads as 0. Any integer is kept, so 5 comes back as 5.
     */
    override fun deserializeValue(stringRepresentation: String): Int = stringRepresentation.toIntOrNull() ?: defaultValue()

    override fun serializeValue(value: Int): String = value.toString()
}
