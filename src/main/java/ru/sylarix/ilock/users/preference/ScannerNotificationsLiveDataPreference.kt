/*
 * Persists whether the scanner banner is shown as the text "true" or "false"; it is shown by
 * default.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Whether the status banner of the scanner screen is shown.
 */
class ScannerNotificationsLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Boolean>(appContext) {

    override fun defaultValue(): Boolean = true

    /**
     * Only exactly "true" or "false" parse, so "TRUE" or "1" fall back to true.
     */
    override fun deserializeValue(stringRepresentation: String): Boolean = stringRepresentation.toBooleanStrictOrNull() ?: defaultValue()

    override fun serializeValue(value: Boolean): String = value.toString()
}
