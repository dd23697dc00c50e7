/*
 * Resolves the path of a named documentation page for a language code, which defaults to "en".
 */
package ru.sylarix.ilock.util

import android.content.Context

interface IDocsPathHelper {
    companion object {
        const val DEFAULT_LOCALE = "en"
    }

    fun getDocsPagePath(pageName: String, twoLiteralLanguageCode: String = DEFAULT_LOCALE): String
    val appContext: Context
}
