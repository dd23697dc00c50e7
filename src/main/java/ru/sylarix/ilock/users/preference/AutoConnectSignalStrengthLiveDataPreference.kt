package ru.sylarix.ilock.users.preference

import android.content.Context
import ru.sylarix.ilock.util.permissions.AbstractSingleLiveDataPreference

/**
 * Minimal RSSI (dBm) of a lock that is opened without a tap.
 */
class AutoConnectSignalStrengthLiveDataPreference(appContext: Context) : AbstractSingleLiveDataPreference<Int>(appContext) {

    override fun defaultValue(): Int = -90

    override fun deserializeValue(stringRepresentation: String): Int = stringRepresentation.toIntOrNull() ?: defaultValue()

    override fun serializeValue(value: Int): String = value.toString()
}
