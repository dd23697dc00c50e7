package ru.sylarix.ilock.util.extension

import android.app.Activity
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import es.dmoral.toasty.Toasty
import ru.sylarix.ilock.R
import ru.sylarix.ilock.view.WebDialog

/**
 * Convenience methods to work with activities and activity-related components.
 */
class ActivityExtensions {

    companion object {

        // Configures Toasty once, on first use.
        private val toastyConfigured by lazy {
            Toasty.Config.getInstance().allowQueue(false).apply()
            true
        }

        /**
         * Shows a long toast message using Toasty.
         */
        fun Activity?.longMessage(message: CharSequence) {
            // A null receiver is silently ignored, so callers need not check whether an activity
            // is still available.
            if (this == null) { return }

            this.toast(Toast.LENGTH_LONG, message)
        }

        /**
         * Shows a long toast message using Toasty.
         */
        fun Activity?.longMessage(message: Int) {
            if (this == null) { return }

            this.toast(Toast.LENGTH_LONG, message)
        }

        /**
         * Shows a short toast message using Toasty.
         */
        fun Activity?.shortMessage(message: CharSequence) {
            if (this == null) { return }

            this.toast(Toast.LENGTH_SHORT, message)
        }

        /**
         * Shows a short toast message using Toasty.
         */
        fun Activity?.shortMessage(message: Int) {
            if (this == null) { return }

            this.toast(Toast.LENGTH_SHORT, message)
        }

        private fun Activity.toast(duration: Int, msg: Int) {
            // The resource is resolved with getText, so styled string resources keep their
            // styling.
            this.toast(duration, this.getText(msg))
        }

        private fun Activity.toast(duration: Int, msg: CharSequence?) {
            // When called on the UI thread, runOnUiThread runs the block at once, so failures
            // inside it are caught and logged. From other threads the block is posted and runs
            // outside this try.
            try {
                runOnUiThread {
                    // Reading the lazy value runs the one-time Toasty setup, which turns off
                    // queueing, before the first toast is shown.
                    toastyConfigured
                    // A null message is shown as an empty toast.
                    Toasty.normal(this, msg ?: "", duration).show()
                }
            } catch (e: Throwable) {
                Log.e("ActivityExtensions", "Failed to show toast", e)
            }
        }

        /**
         * Gets the height of the action bar in pixels.
         */
        private fun Activity.actionBarHeight(): Int {
            // Stays 0 when the theme defines no actionBarSize. Otherwise the dimension is
            // converted to pixels, e.g. 56dp at density 3 gives 168.
            val tv = TypedValue()
            var actionBarHeight = 0
            if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(
                    tv.data, resources.displayMetrics
                )
            }
            return actionBarHeight
        }

        /**
         * Shows an error dialog with the given message.
         * @param title Title of the error message.
         * @param message The text of the error message.
         * @param icon The icon shown to the left of the title.
         * @param positiveButton The text of the positive button.
         * @param positiveAction The actions performed by pressing the button.
         * @param negativeButton The text of the negative button.
         * @param negativeAction The actions performed by pressing the button.
         */
        fun Activity.showErrorDialog(
            title: String,
            message: String,
            icon: Drawable,
            positiveButton: String,
            positiveAction: DialogInterface.OnClickListener? = null,
            negativeButton: String? = null,
            negativeAction: DialogInterface.OnClickListener? = null
        ) {
            // Error dialogs are never cancelable, so they close only through a button. The
            // negative button appears only when its text is given.
            this.showAlertDialog(
                title = title,
                iconTitle = icon,
                cancelable = false,
                message = message,
                positiveButton = positiveButton,
                positiveAction = positiveAction,
                negativeButton = negativeButton,
                negativeAction = negativeAction
            )
        }

        /**
         * Shows a modal dialog.
         * @param title Title of the dialog.
         * @param iconTitle The icon shown to the left of the title.
         * @param cancelable Is the dialog cancelable?
         * @param message The text of the message.
         * @param background The drawable resource ID that is set to be the dialog background.
         * @param positiveButton The text of the positive button.
         * @param positiveAction The actions performed by pressing the button.
         * @param positiveIcon The icon shown at the start of the text.
         * @param negativeButton The text of the negative button.
         * @param negativeAction The actions performed by pressing the button.
         * @param negativeIcon The icon shown at the start of the text.
         * @param neutralButton The text of the neutral button.
         * @param neutralAction The actions performed by pressing the button.
         * @param neutralIcon The icon shown at the start of the text.
         * @return The alert dialog which was shown.
         */
        fun Activity.showAlertDialog(
            title: String?,
            iconTitle: Drawable?,
            cancelable: Boolean,
            message: String,
            @DrawableRes background: Int = 0,
            positiveButton: String? = null,
            positiveAction: DialogInterface.OnClickListener? = null,
            positiveIcon: Drawable? = null,
            negativeButton: String? = null,
            negativeAction: DialogInterface.OnClickListener? = null,
            negativeIcon: Drawable? = null,
            neutralButton: String? = null,
            neutralAction: DialogInterface.OnClickListener? = null,
            neutralIcon: Drawable? = null
        ): AlertDialog {

            // Any shown button without its own listener just cancels the dialog.
            val defaultAction = DialogInterface.OnClickListener { dialog, _ ->
                dialog.cancel()
            }

            val alertDialogBuilder = AlertDialog.Builder(this)
            alertDialogBuilder.setCancelable(cancelable)
            alertDialogBuilder.setMessage(message)

            // The icon is applied only together with a title; without a title it is ignored.
            if (title != null) {
                alertDialogBuilder.setTitle(title)
                if (iconTitle != null) {
                    alertDialogBuilder.setIcon(iconTitle)
                }
            }

            // Each button appears only when its text is non-null; an action without text adds
            // nothing.
            if (positiveButton != null) {
                alertDialogBuilder.setPositiveButton(
                    positiveButton, positiveAction ?: defaultAction
                )
                if (positiveIcon != null) {
                    alertDialogBuilder.setPositiveButtonIcon(positiveIcon)
                }
            }

            if (negativeButton != null) {
                alertDialogBuilder.setNegativeButton(
                    negativeButton, negativeAction ?: defaultAction
                )
                if (negativeIcon != null) {
                    alertDialogBuilder.setNegativeButtonIcon(negativeIcon)
                }
            }

            if (neutralButton != null) {
                alertDialogBuilder.setNeutralButton(
                    neutralButton, neutralAction ?: defaultAction
                )
                if (neutralIcon != null) {
                    alertDialogBuilder.setNeutralButtonIcon(neutralIcon)
                }
            }

            // The dialog is created before it is shown, so its window exists when the background
            // is applied.
            val dialog = alertDialogBuilder.create()

            // 0 means no background resource, and the default dialog background is kept.
            if (background != 0) {
                try {
                    // A missing window or a bad resource is caught and logged, so the dialog is
                    // still shown.
                    dialog.window!!.setBackgroundDrawableResource(background)
                } catch (e: Throwable) {
                    Log.e("Act.showAlertDialog", "Failed to apply dialog background.", e)
                }
            }

            dialog.show()
            return dialog
        }

        /**
         * Displays a dialog with a WebView component in which the provided HTML document is loaded.
         *
         * @param baseUrl Specify any base URL that may be required for the WebView initialisation.
         * @param cancellable Should the dialog be closable?
         * @param action Specify an action to be invoked on click on the button below the WebView
         *   content. If null, the button will not be shown.
         * @param buttonText Specify the action button text.
         * @param webClient Specify the WebViewClient to be used for the view. If not provided,
         *   default WebViewClient will be used.
         */
        fun Activity.showWebViewDialogWithHTML(
            html: String,
            baseUrl: String = "file:///android_asset/",
            cancellable: Boolean,
            action: DialogInterface.OnClickListener?,
            buttonText: String?,
            webClient: WebViewClient?
        ) {
            // Relative links in the HTML resolve against baseUrl, which defaults to the app's
            // assets folder.
            showWebViewDialogWithLoader(
                loader = { webView ->
                    webView.loadDataWithBaseURL(
                        baseUrl, html, "text/html; charset=utf-8", "UTF-8", ""
                    )
                },
                cancellable = cancellable,
                action = action,
                buttonText = buttonText,
                webClient = webClient
            )
        }

        /**
         * Displays a dialog with a WebView component in which page at the provided path is
         * displayed.
         *
         * @param cancellable Should the dialog be closable?
         * @param action Specify an action to be invoked on click on the button below the WebView
         *   content. If null, the button will not be shown.
         * @param buttonText Specify the action button text.
         * @param webClient Specify the WebViewClient to be used for the view. If not provided,
         *   default WebViewClient will be used.
         */
        fun Activity.showWebViewDialogWithPath(
            path: String,
            cancellable: Boolean,
            action: DialogInterface.OnClickListener? = null,
            buttonText: String? = null,
            webClient: WebViewClient?
        ) {
            showWebViewDialogWithLoader(
                loader = { webView -> webView.loadUrl(path) },
                cancellable = cancellable,
                action = action,
                buttonText = buttonText,
                webClient = webClient
            )
        }

        private fun Activity.showWebViewDialogWithLoader(
            loader: (WebView) -> Unit,
            cancellable: Boolean,
            action: DialogInterface.OnClickListener?,
            buttonText: String?,
            webClient: WebViewClient?
        ) {
            val dialog = WebDialog(this)
            // This must come before setContentView, or Android throws.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.web_view_dialog)
            dialog.setCancelable(cancellable)

            val button: Button = dialog.findViewById(R.id.web_view_dialog_button)
            if (action != null) {
                button.visibility = View.VISIBLE
                // The listener always receives 0 as the button identifier.
                button.setOnClickListener { action.onClick(dialog, 0) }

                // A null buttonText leaves the button without text.
                button.text = buttonText
            } else {
                button.visibility = View.GONE
            }

            val webView: WebView = dialog.findViewById(R.id.web_wiew_dialog_web_view)
            if (webClient != null) {
                webView.webViewClient = webClient
            }

            // Loading starts before the dialog is shown.
            loader.invoke(webView)

            val layoutParams = WindowManager.LayoutParams()
            // Starting from a copy of the current attributes keeps every field except the size.
            layoutParams.copyFrom(dialog.window?.attributes)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

            // The full-screen size is assigned only after show(), so it is applied to the window
            // that is actually displayed.
            dialog.show()

            dialog.window?.attributes = layoutParams
            // This replaces the default dialog frame with the app's own background drawable.
            dialog.window?.setBackgroundDrawableResource(R.drawable.ikey_wv_dialog_background)
        }
    }

}
