/*
 * Persists the key list's search text as one string preference that is empty by default.
 */
package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * The search text of the key list.
 */
class KeyNameFilterOptionLiveData(appContext: Context) : AbstractSingleLiveDataPreference<String>(appContext) {

    override fun defaultValue(): String = ""

    /**
     * The text is stored as it is, so any string round-trips unchanged.
     */
    override fun deserializeValue(stringRepresentation: String): String = stringRepresentation

    override fun serializeValue(value: String): String = value
}
