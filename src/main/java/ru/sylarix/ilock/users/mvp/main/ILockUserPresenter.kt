/*
 * Presenter for the main activity that routes intents that open the app. attach must run first: it
 * stores the view, injects the logger, utilities and context through the application component,
 * and sets the log tag. launchIntent asks URIUtils for the intent type. It opens the key edit
 * screen for a shared key link and shows an error dialog for a null intent, an unknown link or a
 * failure. Error texts are read from resources on first use and then reused.
 */
package ru.sylarix.ilock.users.mvp.main

import android.content.Context
import android.content.Intent

import dagger.Lazy

import java.text.MessageFormat

import javax.inject.Inject

import net.talsaren.ikey.hkb.IKeyHexKeyboard

import ru.sylarix.ilock.device.device.util.SystemUtils
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.util.URIUtils
import ru.sylarix.ilock.util.log.ILogger

class ILockUserPresenter() : ILockUserContract.Presenter {

    @Inject
    lateinit var l: ILogger
    @Inject
    lateinit var systemUtils: Lazy<SystemUtils>
    @Inject
    lateinit var uriUtils: Lazy<URIUtils>

    private lateinit var view: ILockUserContract.View

    @Inject
    lateinit var context: Context

    // Localized Strings cache
    private val strError = lazy { context.getString(R.string.cs_error) }
    /**
     * These lazies read context only on first access, which works once attach has injected it.
     */
    private val strFileErrorPattern = lazy { context.getString(R.string.act_failed_to_open_file_pattern) }
    private val strFileErrorNull = lazy { context.getString(R.string.act_failed_to_open_file_intent_is_null) }
    private val strFileErrorUnknown = lazy { context.getString(R.string.act_failed_to_open_file_link_is_unknown) }
    private val strFileInternalError = lazy { context.getString(R.string.act_failed_to_open_file_internal_error) }

    override fun subscribe() {
        l.e("Presenter subscribe requesting permissions")
    }

    /**
     * The view is cast to ILockUserActivity, so any other View implementation fails here with a
     * ClassCastException.
     */
    override fun attach(view: ILockUserContract.View): ILockUserPresenter {
        this.view = view
        (view as ILockUserActivity).application.let {
            (it as ILockUserApplication).iLockUsrComponent().inject(this)
        }
        l.setTag(javaClass.canonicalName!!)
        return this
    }

    /**
     * Each read goes through the stored view, so attach must have run first.
     */
    override val hexKB: IKeyHexKeyboard
        get() = view.getHexKB()

    override fun unsubscribe() {
    }

    override fun launchIntent(intent: Intent?) {
        if (intent == null) {
            // The error text is the failure pattern with the specific reason passed in as its
            // argument.
            view.showErrorDialog(strError.value, MessageFormat.format(strFileErrorPattern.value, strFileErrorNull.value))
        } else {
            // Type values other than 0 and 1 match no branch, and nothing is shown.
            when (uriUtils.get().getIntentType(intent)) {
                // unknown link
                0 -> {
                    view.showErrorDialog(strError.value, MessageFormat.format(strFileErrorPattern.value, strFileErrorUnknown.value))
                }
                // shared key link
                1 -> {
                    // Any Throwable, from reading the key or from opening the fragment, ends in
                    // the internal error dialog.
                    try {
                        view.showKeyEditFragment(uriUtils.get().getSharedkeyFromIntent(intent))
                    } catch (t: Throwable) {
                        view.showErrorDialog(strError.value, MessageFormat.format(strFileErrorPattern.value, strFileInternalError.value))
                    }
                }
            }
        }
    }
}
