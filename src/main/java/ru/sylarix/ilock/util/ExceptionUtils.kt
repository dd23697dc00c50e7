/*
 * Renders a throwable's stack trace, as printStackTrace prints it, into a string; a null throwable
 * yields null because the !! throws inside the try.
 */
package ru.sylarix.ilock.util

import java.io.PrintWriter
import java.io.StringWriter

class ExceptionUtils {
    companion object {
        fun getStackTraceString(tr: Throwable?): String? {
            var stackTrace: String? = null
            try {
                val sw = StringWriter()
                val pw = PrintWriter(sw)
                tr!!.printStackTrace(pw)
                stackTrace = sw.toString()
            } catch (ignored: Throwable) {
            }
            return stackTrace
        }
    }
}
