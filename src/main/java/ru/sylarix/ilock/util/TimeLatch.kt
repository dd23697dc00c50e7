package ru.sylarix.ilock.util

import java.util.concurrent.atomic.AtomicLong

/**
 * Latch based on time.
 *
 * Returns true if it's too soon after last update
 * @param latchDuration duration of latch
 * @param initialTimestamp (unix timestamp) provide initial state - if you already have last update time or create latch in locked state
 */
class TimeLatch(private val latchDuration: Duration = Duration(1000), initialTimestamp: Long? = null) {
    /**
     * Without an initial timestamp the latch starts at 0, i.e. unlocked.
     */
    private val latchUpdate = AtomicLong(initialTimestamp ?: 0)

    /**
     * lock latch
     */
    @Synchronized
    fun updateLatch(timestamp: Long = System.currentTimeMillis()) {
        latchUpdate.set(timestamp)
    }

    @Synchronized
    fun isLocked() : Boolean {
        // Updated at 10000 with 1000 ms duration: locked until 11000, unlocked at exactly 11000.
        return latchUpdate.get() + latchDuration.toMillis() > System.currentTimeMillis()
    }
}
