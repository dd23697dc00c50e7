/*
 * Resolves a documentation page name to a URL and shows it in a web-view dialog on the given
 * activity, or shows an error dialog when no URL is found. The path helper is tried first with the
 * device language and then with its one-argument overload. Any throwable from either lookup is
 * caught and logged, and the shared documentation client gets the activity before lookup.
 */
package ru.sylarix.ilock.users.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import java.text.MessageFormat
import java.util.Locale

import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.util.DocumentationWebClient
import ru.sylarix.ilock.util.IDocsPathHelper
import ru.sylarix.ilock.util.extension.ActivityExtensions
import ru.sylarix.ilock.util.log.ILogger

class UserDocWebDialogManager(
    private val context: Context,
    private val docsPathHelper: IDocsPathHelper,
    private val l: ILogger,
    private val icons: UserIcons,
    private val client: DocumentationWebClient
) {

    /**
     * Resolved lazily, so these strings are read from resources only when the error dialog is
     * first needed.
     */
    private val strUnableToLoadWVDialogTitle by lazy {
        context.getString(R.string.cs_wv_unable_to_show_page)
    }

    private val strUnableToLoadWVDialogMessagePattern by lazy {
        context.getString(R.string.cs_wv_unable_to_show_page_message_pattern)
    }

    private val strOk by lazy {
        context.getString(R.string.cs_ok)
    }

    fun showWebViewDialog(
        activity: Activity,
        pageName: String,
        cancelable: Boolean = true,
        action: DialogInterface.OnClickListener? = null,
        buttonText: String? = null
    ) {
        client.applyActivity(activity)

        // Falls back to the default locale when the page is missing for the current language
        var url = try {
            // Only the language part of the default locale is used, with no region, for example
            // "ru" for ru_RU.
            val twoLiteralLanguageCode = Locale.getDefault().language
            docsPathHelper.getDocsPagePath(pageName, twoLiteralLanguageCode)
        } catch (e: Throwable) {
            val twoLiteralLanguageCode = Locale.getDefault().language
            l.w("Web Dialog, unable to find page $pageName for locale $twoLiteralLanguageCode")

            try {
                docsPathHelper.getDocsPagePath(pageName)
            } catch (e: Throwable) {
                l.e("Web Dialog, unable to find page $pageName for default locale")
                null
            }
        }

        // Null only when both lookups threw; the pattern's placeholder receives the page name.
        if (url == null) {
            val message = MessageFormat.format(strUnableToLoadWVDialogMessagePattern, pageName)
            val alertIcon = icons.alertIcon
            with(ActivityExtensions) {
                activity.showErrorDialog(strUnableToLoadWVDialogTitle, message, alertIcon, strOk)
            }
            return
        }

        // The resolved URL is shown with the caller's cancel flag, button listener and button
        // text.
        with(UserActivityExtensions) {
            activity.showWebViewDialogWithPath(url, cancelable, action, buttonText, client)
        }
    }
}
