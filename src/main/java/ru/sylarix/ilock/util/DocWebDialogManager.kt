/*
 * Shows a documentation page in a web-view dialog, or an error dialog when no page path can be
 * resolved. The path is looked up first for the default locale's language. If that throws, the
 * helper's locale-less overload is tried. Anything thrown by either lookup is logged and
 * swallowed. The web client is bound to the activity before any lookup happens.
 */
package ru.sylarix.ilock.util

import android.app.Activity
import android.content.Context
import android.content.DialogInterface

import java.text.MessageFormat
import java.util.Locale

import ru.sylarix.ilock.R
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.showErrorDialog
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.showWebViewDialogWithPath
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.view.ILockCommonIcons

class DocWebDialogManager(private val context: Context,
                          private val docsPathHelper: IDocsPathHelper,
                          private val l: ILogger,
                          private val icons: ILockCommonIcons,
                          private val client: DocumentationWebClient) {


    /**
     * The error-dialog strings are resolved only when a lookup first fails.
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

    fun showWebViewDialog(activity: Activity,
                          pageName: String,
                          cancelable: Boolean = true,
                          action: DialogInterface.OnClickListener? = null,
                          buttonText: String? = null) {
        // Runs before the lookup, so even the error path leaves the client bound to this activity.
        client.applyActivity(activity)
        var docsPagePath: String? = null
        try {
            docsPagePath = docsPathHelper.getDocsPagePath(pageName, Locale.getDefault().language)
        } catch (e: Throwable) {
            l.w("Web Dialog, unable to find page $pageName for locale ${Locale.getDefault().language}")
            try {
                docsPagePath = docsPathHelper.getDocsPagePath(pageName)
            } catch (e: Throwable) {
                l.e("Web Dialog, unable to find page $pageName for default locale")
            }
        }

        // A null path means both lookups threw or the helper returned null. The page name fills
        // argument 0 of the message pattern.
        if (docsPagePath == null) {
            activity.showErrorDialog(strUnableToLoadWVDialogTitle, MessageFormat.format(strUnableToLoadWVDialogMessagePattern, pageName),
                icons.alertIcon, strOk)
            return
        }

        // The cancelable flag, action and button text are passed through unchanged.
        activity.showWebViewDialogWithPath(docsPagePath, cancelable, action, buttonText, client)
    }

}
