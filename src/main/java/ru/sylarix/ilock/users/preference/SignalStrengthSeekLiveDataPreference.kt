package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Minimal RSSI (dBm) of a lock that is shown in the list of the locks nearby.
 */
class SignalStrengthSeekLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Int>(appContext) {

    override fun defaultValue(): Int = -90

    override fun deserializeValue(stringRepresentation: String): Int = stringRepresentation.toIntOrNull() ?: defaultValue()

    override fun serializeValue(value: Int): String = value.toString()
}
