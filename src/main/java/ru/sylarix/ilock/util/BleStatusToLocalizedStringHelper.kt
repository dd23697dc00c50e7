/*
 * Turns integer device-state codes into localized display strings, and also exposes a few other
 * localized UI strings. All of them are read from Android string resources through the held
 * Context. Each string is looked up on first access and cached afterwards, so the Context must
 * still be able to resolve resources at that point. getStatusString is the only way to reach the
 * status strings; the general strings are public properties that callers read directly.
 */
package ru.sylarix.ilock.util

import android.content.Context
import ru.sylarix.ilock.R

class BleStatusToLocalizedStringHelper(val context: Context) {
    /**
     * Every lazy property below goes through this helper, so all lookups use the same Context.
     */
    private fun str(res: Int) : String {
        return context.getString(res)
    }

    // BLE device statuses


    private val attached: String by lazy {
        // Resolved only the first time this status is requested; later calls reuse the cached
        // string.
        str(R.string.icommon_ct_status_attached)
    }


    private val connecting: String by lazy {
        str(R.string.icommon_ct_status_connecting)
    }


    private val connected: String by lazy {
        str(R.string.icommon_ct_status_connected)
    }


    private val disconnecting: String by lazy {
        str(R.string.icommon_ct_status_disconnecting)
    }


    private val disconnected: String by lazy {
        str(R.string.icommon_ct_status_disconnected)
    }


    private val linkLoss: String by lazy {
        str(R.string.icommon_ct_status_link_loss_occured)
    }


    private val servicesDiscovered: String by lazy {
        str(R.string.icommon_ct_status_services_discovered)
    }


    private val ready: String by lazy {
        str(R.string.icommon_ct_status_ready)
    }

    private val bondingRequired: String by lazy {
        str(R.string.icommon_ct_status_bonding_required)
    }


    private val bonded: String by lazy {
        str(R.string.icommon_ct_status_bonded)
    }


    private val bondingFailed: String by lazy {
        str(R.string.icommon_ct_status_bonding_failed)
    }

    private val managerError: String by lazy {
        str(R.string.icommon_ct_status_ble_manager_error)
    }



    private val deviceNotSupported: String by lazy {
        str(R.string.icommon_ct_status_ble_device_not_supported)
    }


    private val detached: String by lazy {
        str(R.string.icommon_ct_status_deattached)
    }


    private val unknown: String by lazy {
        str(R.string.cs_unknown)
    }

    // General
    val noConnectionTitle: String by lazy {
        // These general strings are not reachable through getStatusString and are read by callers
        // as plain properties.
        str(R.string.icommon_no_connection_title)
    }


    val noConnectionMsg: String by lazy {
        str(R.string.icommon_no_connection_msg)
    }




    val securedSession: String by lazy {
        str(R.string.icommon_ss_status)
    }


    val securedSessionNotEstablished: String by lazy {
        str(R.string.icommon_ss_status_no_key)
    }


    val availableDevicesAmount: String by lazy {
        str(R.string.icommon_scanner_fragment_available_devices)
    }



    /**
     * Each listed code maps to exactly one cached string, for example 6 gives the link-loss text.
     * A null code, 7, 0, negatives and anything above 15 all return the unknown text.
     */
    fun getStatusString(deviceState: Int?) : String {
        return when(deviceState) {
            null -> unknown
            1 -> attached
            2 -> connecting
            3 -> connected
            4 -> disconnecting
            5 -> disconnected
            6 -> linkLoss
            8 -> servicesDiscovered
            9 -> ready
            10 -> bondingRequired
            11 -> bonded
            12 -> bondingFailed
            13 -> managerError
            14 -> deviceNotSupported
            15 -> detached
            else -> unknown
        }
    }
}
