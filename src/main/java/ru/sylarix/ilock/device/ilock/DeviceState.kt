package ru.sylarix.ilock.device.ilock

import com.google.gson.annotations.Expose

data class DeviceState(
    @Expose var stateUpdateTime: Long,
    @Expose var state: Int,
) {
    fun isDisconnectedState(): Boolean {
        return disconnectedStates.contains(state)
    }

    /** Connection states that count as disconnected. */
    private val disconnectedStates = intArrayOf(
        15,
        5,
        6,
        12,
        13,
        14,
        10,
        1
    )
}
