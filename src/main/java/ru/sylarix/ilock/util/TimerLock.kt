/*
 * Reports locked for lockTimeMS after construction or the last update. forceUnlock sets the stamp
 * to zero, so isLocked turns false unless lockTimeMS exceeds the current epoch time.
 */
package ru.sylarix.ilock.util

import java.util.concurrent.atomic.AtomicLong

class TimerLock(private val lockTimeMS: Long) {
    private val lock = AtomicLong(System.currentTimeMillis())

    fun update() {
        synchronized(lock) {
            lock.set(System.currentTimeMillis())
        }
    }

    fun isLocked(): Boolean {
        synchronized(lock) {
            val curr = System.currentTimeMillis()
            return (lock.get() + lockTimeMS > curr)
        }
    }

    fun forceUnlock(): TimerLock {
        synchronized(lock) {
            lock.set(0)
        }
        return this
    }

}
