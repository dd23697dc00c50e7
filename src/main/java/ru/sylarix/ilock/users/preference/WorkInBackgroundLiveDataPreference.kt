/*
 * Persists whether background opening of nearby locks is on as the text "true" or "false"; it is
 * off by default.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Whether the app opens the locks nearby in the background.
 */
class WorkInBackgroundLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Boolean>(appContext) {

    override fun defaultValue(): Boolean = false

    /**
     * Only exactly "true" or "false" parse, so "yes" or "True" read as false.
     */
    override fun deserializeValue(stringRepresentation: String): Boolean = stringRepresentation.toBooleanStrictOrNull() ?: defaultValue()

    override fun serializeValue(value: Boolean): String = value.toString()
}
