package ru.sylarix.ilock.util

import java.util.concurrent.TimeUnit

/**
 * Helper class for handling duration units.
 *
 * Works well **only if** duration have a unit bigger or equal than 1 millisecond
 */
class Duration(private val duration: Long, private val timeUnit: TimeUnit = TimeUnit.MILLISECONDS) {
    /**
     * Conversions truncate toward zero, e.g. Duration(1500).toSeconds() is 1, and 999 microseconds
     * give 0 millis.
     */
    fun toMillis() : Long {
        return timeUnit.toMillis(duration)
    }
    fun toSeconds() : Long {
        return timeUnit.toSeconds(duration)
    }
    fun toMinutes() : Long {
        return timeUnit.toMinutes(duration)
    }
    fun toHours() : Long {
        return timeUnit.toHours(duration)
    }
    fun toDays() : Long {
        return timeUnit.toDays(duration)
    }
}
