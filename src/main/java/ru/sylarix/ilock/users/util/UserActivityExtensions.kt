/*
 * Shows a full-screen dialog that hosts a WebView, with an optional action button, as an extension
 * on Activity. The two public entry points differ only in how the page is loaded: raw HTML or a
 * URL path. Each one passes a loader lambda to a shared builder. That builder inflates the layout,
 * sets up the button, and attaches the client before loading. It then shows the dialog and widens
 * its window to full screen.
 */
package ru.sylarix.ilock.users.util

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.view.WebDialog

class UserActivityExtensions {
    companion object {
        fun Activity.showWebViewDialogWithHTML(
            html: String,
            baseUrl: String = "file:///android_asset/",
            cancellable: Boolean,
            action: DialogInterface.OnClickListener?,
            buttonText: String?,
            webClient: WebViewClient?
        ) {
            showWebViewDialogWithLoader(
                this, {
                    // By default the base URL points at the app's assets, so relative links and
                    // images in the HTML resolve to asset files.
                    it.loadDataWithBaseURL(baseUrl, html, "text/html; charset=utf-8", "UTF-8", "")
                }, cancellable, action, buttonText, webClient
            )
        }

        fun Activity.showWebViewDialogWithPath(
            path: String,
            cancellable: Boolean,
            action: DialogInterface.OnClickListener? = null,
            buttonText: String? = null,
            webClient: WebViewClient?
        ) {
            showWebViewDialogWithLoader(this, { it.loadUrl(path) }, cancellable, action, buttonText, webClient)
        }

        private fun showWebViewDialogWithLoader(
            activity: Activity,
            urlLoader: (wv: WebView) -> Unit,
            cancellable: Boolean,
            action: DialogInterface.OnClickListener?,
            buttonText: String?,
            webClient: WebViewClient?
        ) {
            val webViewDialog = WebDialog(activity)
            webViewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            webViewDialog.setContentView(R.layout.user_web_view_dialog)
            // With false, the back key does not dismiss the dialog, and only the button action or
            // code can close it.
            webViewDialog.setCancelable(cancellable)

            val button: Button = webViewDialog.findViewById(R.id.web_view_dialog_button) as Button
            if (action != null) {
                button.visibility = View.VISIBLE
                // Passes the dialog and button index 0 to the listener; this code never dismisses
                // the dialog itself, so the action has to do it if needed.
                button.setOnClickListener { action.onClick(webViewDialog, 0) }
                // A null buttonText leaves the visible button with empty text.
                button.text = buttonText
            } else
                button.visibility = View.GONE

            webViewDialog.findViewById<WebView>(R.id.web_wiew_dialog_web_view)
                .apply {
                    // The client is set before urlLoader runs, so it also sees the first page
                    // load; with null, the WebView's default client stays in place.
                    webClient?.let { this.webViewClient = it }
                    urlLoader(this)
                }

            // Copies the dialog window's current attributes and changes only the size to fill the
            // screen in both directions.
            val previousParams = WindowManager.LayoutParams().apply {
                copyFrom(webViewDialog.window?.attributes)
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            webViewDialog.show()
            // Applied after show(), so the full-screen size is set on the window once it is
            // displayed.
            webViewDialog.window?.attributes = previousParams
            webViewDialog.window?.setBackgroundDrawableResource(R.drawable.ikey_wv_dialog_background)
        }
    }
}
