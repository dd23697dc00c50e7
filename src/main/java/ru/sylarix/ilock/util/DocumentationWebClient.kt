/*
 * Routes links clicked in a WebView. A custom handler may claim a URL and run its own action.
 * Otherwise mailto, tel: and http links go to outside apps through ACTION_SENDTO, ACTION_DIAL or
 * ACTION_VIEW intents. applyActivity must be called before any such link loads, because the
 * activity starts the intents and supplies the lazily read message patterns. Every URL is
 * consumed, so the WebView itself never navigates.
 */
package ru.sylarix.ilock.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

import java.text.MessageFormat

import ru.sylarix.ilock.R
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.longMessage

/**
 * Handles special documentation page links like mailto, tel and http, and custom actions
 */
class DocumentationWebClient : WebViewClient() {
    private lateinit var activity: Activity
    private var actionHandler: CustomActionsHandler? = null

    /**
     * These patterns are read lazily on the first failure, so the activity must already be set by
     * then; MessageFormat fills each pattern with the URL.
     */
    private val strNoMailClientPattern by lazy { activity.getString(R.string.web_client_no_mail_pattern) }
    private val strNoVoIpClientPattern by lazy { activity.getString(R.string.web_client_no_voip_pattern) }
    private val strNoBrowserClientPattern by lazy { activity.getString(R.string.web_client_no_browser_pattern) }

    fun applyActivity(activity: Activity): DocumentationWebClient {
        this.activity = activity
        return this
    }

    fun applyCustomActionsHandler(handler: CustomActionsHandler?): DocumentationWebClient {
        this.actionHandler = handler
        return this
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        // A non-null action from the handler takes priority over the scheme checks and runs at
        // once.
        actionHandler?.handleAction(url)?.let {
            it.invoke()
            return true
        }

        when {
            url.startsWith(MAIL_TO) -> {
                try {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    activity.startActivity(intent)
                } catch (ignored: Throwable) {
                    activity.longMessage(MessageFormat.format(strNoMailClientPattern, url))
                }
            }
            url.startsWith(TEL) -> {
                try {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    activity.startActivity(intent)
                } catch (ignored: Throwable) {
                    activity.longMessage(MessageFormat.format(strNoVoIpClientPattern, url))
                }
            }
            // The "http" prefix also matches https URLs.
            url.startsWith(URL) -> {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (ignored: Throwable) {
                    activity.longMessage(MessageFormat.format(strNoBrowserClientPattern, url))
                }
            }
        }

        // This returns true for unknown schemes as well, so those links are silently dropped.
        return true
    }

    interface CustomActionsHandler {
        fun handleAction(url: String): (() -> Unit)?
    }

    companion object {
        private const val MAIL_TO = "mailto"
        private const val TEL = "tel:"
        private const val URL = "http"
    }
}
