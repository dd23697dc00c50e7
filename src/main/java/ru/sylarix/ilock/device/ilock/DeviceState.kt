/*
 * Holds a connection state code with the time it was recorded, and tells whether that code counts
 * as disconnected.
 */
package ru.sylarix.ilock.device.ilock

import com.google.gson.annotations.Expose

data class DeviceState(
    @Expose var stateUpdateTime: Long,
    @Expose var state: Int,
) {
    /**
     * True only for codes in the list below, including ATTACHED; any other code, even an unknown
     * one, returns false.
     */
    fun isDisconnectedState(): Boolean {
        return disconnectedStates.contains(state)
    }

    /** Connection states that count as disconnected. */
    private val disconnectedStates = intArrayOf(
        ILock.DEVICE_STATE_DETACHED,
        ILock.DEVICE_STATE_DISCONNECTED,
        ILock.DEVICE_STATE_LINK_LOSS_OCCURRED,
        ILock.DEVICE_STATE_BONDING_FAILED,
        ILock.DEVICE_STATE_BLE_MANAGER_ERROR,
        ILock.DEVICE_STATE_BLE_MANAGER_DEVICE_NOT_SUPPORTED,
        ILock.DEVICE_STATE_BONDING_REQUIRED,
        ILock.DEVICE_STATE_ATTACHED
    )
}
