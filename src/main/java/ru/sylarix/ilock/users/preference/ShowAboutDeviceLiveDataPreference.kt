/*
 * Persists whether a connected lock's note is shown as the text "true" or "false"; it is shown by
 * default.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Whether the note of a connected lock is shown.
 */
class ShowAboutDeviceLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Boolean>(appContext) {

    override fun defaultValue(): Boolean = true

    /**
     * Only exactly "true" or "false" parse, so "yes" or "True" fall back to true.
     */
    override fun deserializeValue(stringRepresentation: String): Boolean = stringRepresentation.toBooleanStrictOrNull() ?: defaultValue()

    override fun serializeValue(value: Boolean): String = value.toString()
}
