/*
 * Turns a raw info string into styled, clickable text: InfoParser splits it into typed segments,
 * and formatInfo renders each one, putting an icon before phone, mail and web segments and making
 * them underlined links. Tapping a link launches a dial, mail or browser intent on the given
 * activity. Icons are converted once at construction, and any launch failure is logged instead of
 * thrown.
 */
package ru.sylarix.ilock.util.infoformatter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ImageSpan
import android.text.style.UnderlineSpan
import android.view.View
import java.util.Locale
import ru.sylarix.ilock.util.BitmapUtils
import ru.sylarix.ilock.util.log.ILogger

class InfoFormatter(private val l: ILogger, ctx: Context, phoneIcon: Drawable? = null,
                    mailIcon: Drawable? = null, wwwIcon: Drawable? = null) {
    /**
     * A null icon gives a null spannable, so segments of that kind are shown with no icon prefix.
     */
    private val phoneIconSpannable = drawableToSpannable(phoneIcon, ctx)
    private val mailIconSpannable = drawableToSpannable(mailIcon, ctx)
    private val wwwIconSpannable = drawableToSpannable(wwwIcon, ctx)

    private fun drawableToSpannable(icon: Drawable?, context: Context): SpannableString? {
        if (icon == null) {
            return null
        }
        val imageSpan =  ImageSpan(context, BitmapUtils.drawableToBitmap(icon))
        // The single placeholder character is covered by the image span, so it renders as the
        // icon.
        val spannable = SpannableString("*")
        spannable.setSpan(imageSpan, 0, 1,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun applyUnderlineSpan(text: String): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(UnderlineSpan(), 0, text.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    private fun String.underline(): SpannableString {
        return applyUnderlineSpan(this)
    }

    /**
     * The click span covers the whole text, so a tap anywhere on the segment runs the callback.
     */
    private fun applyClickListener(spannable: SpannableString,
                                   callback: () -> Unit): SpannableString {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                callback()
            }
        }
        spannable.setSpan(clickableSpan, 0, spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    fun formatInfo(infoString: String?, activity: Activity): SpannableString {
        val parsedList = InfoParser.parseString(infoString)
        val spannableStringBuilder = SpannableStringBuilder()
        for (item in parsedList) {
            var icon: SpannableString? = null
            val text = when (item) {
                is TextType.HyperReference -> {
                    icon = wwwIconSpannable
                    applyClickListener(item.text.underline()) {
                        openUrl(activity, item.text)
                    }
                }

                is TextType.EMail -> {
                    icon = mailIconSpannable
                    applyClickListener(item.text.underline()) {
                        openMail(activity, item.text)
                    }
                }

                is TextType.PhoneNumber -> {
                    icon = phoneIconSpannable
                    // The shown number is formatted for the default locale's country on API 21+,
                    // falling back to the raw text if formatting returns null; the dialer still
                    // gets the raw text.
                    applyClickListener(
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            PhoneNumberUtils.formatNumber(
                                item.text,
                                Locale.getDefault().country
                            )
                        } else {
                            PhoneNumberUtils.formatNumber(item.text)
                        } ?: item.text).underline()) {
                        openDialer(activity, item.text)
                    }
                }
                else -> {
                    // Plain segments get neither an icon nor spans.
                    SpannableString(item.text)
                }
            }
            if (icon != null) {
                spannableStringBuilder.append(icon).append(" ")
            }
            spannableStringBuilder.append(text)
        }
        // Copies the builder into a SpannableString, keeping all spans.
        return SpannableString.valueOf(spannableStringBuilder)
    }

    private fun openUrl(activity: Activity, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(if (url.startsWith("http")) url else "https://$url")
            activity.startActivity(intent)
        } catch (e: Throwable) {
            l.e("[InfoFormatter] Failed to open URL $url", e)
        }
    }

    private fun openMail(activity: Activity, mail: String) {
        try {
            val intent = Intent(Intent.ACTION_SENDTO)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // The mailto URI carries no address; the recipient goes in EXTRA_EMAIL, and the
            // chooser lets the user pick an app.
            intent.data = Uri.parse("mailto:")
            intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(mail))
            activity.startActivity(Intent.createChooser(intent, ""))
        } catch (e: Throwable) {
            l.e("[InfoFormatter] Failed to open mail app with address $mail", e)
        }
    }

    private fun openDialer(activity: Activity, phone: String) {
        try {
            val callIntent = Intent(Intent.ACTION_DIAL)
            // ACTION_DIAL only fills in the dialer with the number; it does not place the call.
            callIntent.data = Uri.parse("tel:$phone")
            activity.startActivity(callIntent)
        } catch (e: Throwable) {
            l.e("[InfoFormatter] Failed to open dialer app with address $phone", e)
        }
    }
}
