/*
 * Formats a millisecond epoch timestamp as the time followed by the date, using the locale and
 * time-format settings that the given Context exposes.
 */
package ru.sylarix.ilock.util

import android.content.Context

import java.util.Date

class DateUtils {
    companion object {
        fun toLocalizedDateAndTimeString(context: Context, timeStamp: Long) : String {
            val date = Date(timeStamp)
            val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
            val dateFormat = android.text.format.DateFormat.getDateFormat(context)
            // The result has the time first, then one space, then the short date.
            return "${timeFormat.format(date)} ${dateFormat.format(date)}"
        }
    }
}
