/*
 * Hosts every screen of the app as a fragment in one container, switching between them through
 * loadScreen, and serves as the view that ILockUserPresenter drives. Fragments are tagged with
 * their class simple name, and the view model's currentScreen keeps the tag of the visible one so
 * that back presses, titles and later switches can find it again. onCreate injects dependencies,
 * builds a hidden hex keyboard view and then attaches the presenter. onResume and onPause pair up
 * the presenter subscription, the scanner's resumed flag and the START/STOP requests to
 * ILockUserService. Activity and permission results go first to the feature permission
 * controllers, then to a pending file save, and finally to requestedFileLiveData as an opened
 * file.
 */
package ru.sylarix.ilock.users.mvp.main

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.LayoutInflaterCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProviders

import com.android.inputmethodservice.KeyboardView
import com.mikepenz.iconics.Iconics
import com.mikepenz.iconics.context.IconicsLayoutInflater2
import com.mikepenz.iconics.typeface.library.community.material.CommunityMaterial
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialize.MaterializeBuilder

import java.io.File

import javax.inject.Inject

import net.talsaren.ikey.hkb.IKeyHexKeyboard
import net.talsaren.ikey.hkb.theme.ITheme

import ru.sylarix.ilock.users.BuildConfig
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.ILockUserService
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.model.RequestedFileLiveData
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyFragment
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoContract
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoFragment
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyFragment
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment
import ru.sylarix.ilock.users.mvp.settings.SettingsFragment
import ru.sylarix.ilock.users.preference.PrivacyPolicyPreference
import ru.sylarix.ilock.users.preference.ScreenOrientationLiveDataPreference
import ru.sylarix.ilock.users.preference.WorkInBackgroundLiveDataPreference
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.ScannerViewModel
import ru.sylarix.ilock.users.util.UserDocWebDialogManager
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.AbstractCoroutineActivityLauncherFileSaver
import ru.sylarix.ilock.util.IActivityLauncherFileSaver
import ru.sylarix.ilock.util.UIUtils
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.util.permissions.FeaturePermissionControllerRegistry
import ru.sylarix.ilock.util.permissions.IFeaturePermissionController
import ru.sylarix.ilock.view.ILockKeyboardTheme

/**
 * currentScreen is stored in a ViewModel and not in a field, so the visible screen's tag survives
 * configuration changes while the fragments themselves are restored by the fragment manager.
 */
class ILockUserActivity : AppCompatActivity(), ILockUserContract.View {
    /**
     * Performs the same cast as getILockApplication and is needed here because injection runs
     * before super.onCreate.
     */
    private fun getApp() :ILockUserApplication{
        return application as ILockUserApplication
    }

    /**
     * The strings are lazy so that getString runs only on first use, after the base context is
     * attached; a plain initializer would call it while the activity is being constructed.
     */
    private val strOk by lazy { this.getString(R.string.cs_ok) }
    private val strCancel by lazy { this.getString(R.string.cs_cancel) }
    private val strScannerTitle by lazy { this.getString(R.string.st_scanner) }
    private val strSettingsTitle by lazy { this.getString(R.string.st_settings) }
    private val strKeyListTitle by lazy { this.getString(R.string.st_key_list) }
    private val strCreateKeyTitle by lazy { this.getString(R.string.st_key_create) }
    private val strEditKeyTitle by lazy { this.getString(R.string.st_key_edit) }
    private val strAddKeyDialogFragmentTitle by lazy { this.getString(R.string.st_key_add_dialog) }
    private val strAddKeyAutoFragmentTitle by lazy { this.getString(R.string.st_key_add_auto) }

    /**
     * These are the default texts that saveFileMessage uses when a save callback gets a null
     * message.
     */
    private val strSavingFile by lazy { getString(R.string.sf_saving) }
    private val strFileSaved by lazy { getString(R.string.sf_saved) }
    private val strFailedToSaveFile by lazy { getString(R.string.sf_failed_to_save) }
    private val strFileSaveAborted by lazy { getString(R.string.sf_aborted) }

    @Inject
    lateinit var icons: UserIcons

    @Inject
    lateinit var webDialogManager: UserDocWebDialogManager

    @Inject
    lateinit var privacyPolicyPreference: PrivacyPolicyPreference

    @Inject
    lateinit var requestedFileLiveData: RequestedFileLiveData

    @Inject
    lateinit var scannerViewModel: ScannerViewModel

    @Inject
    lateinit var screenOrientationLiveDataPreference: ScreenOrientationLiveDataPreference

    @Inject
    lateinit var l: ILogger

    @Inject
    lateinit var featurePermissionControllerRegistry: FeaturePermissionControllerRegistry

    @Inject
    lateinit var workInBgPreference: WorkInBackgroundLiveDataPreference

    private lateinit var viewModel: ILockUserViewModel

    /**
     * Holds the most recent save request so that onActivityResult can match its request code;
     * starting another save replaces it.
     */
    private var saveOperationImpl : IActivityLauncherFileSaver? = null

    /**
     * Set to true while the privacy policy dialog is up, so that an onResume during that time does
     * not stack a second copy; it is reset only by the accept button.
     */
    private var ppShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection and the inflater factory both come before super.onCreate, because AppCompat
        // installs its own factory during super.onCreate and a LayoutInflater accepts only one
        // factory. Passing the delegate lets the Iconics factory forward to AppCompat.
        getApp().iLockUsrComponent().inject(this)
        Iconics.init(this)
        LayoutInflaterCompat.setFactory2(layoutInflater, IconicsLayoutInflater2(delegate))
        super.onCreate(savedInstanceState)

        // Maps the stored preference to an orientation: 0 gives portrait and 1 gives landscape,
        // while null or any other value falls back to portrait. For example, a stored 1 locks the
        // screen to landscape.
        requestedOrientation = when (screenOrientationLiveDataPreference.value) {
            0 -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            1 -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        Iconics.registerFont(CommunityMaterial)
        Iconics.registerFont(FontAwesome)
        UIUtils.adjustFontScale(resources.configuration, baseContext)

        setContentView(R.layout.activity_i_lock_user)

        viewModel = ViewModelProviders.of(this).get(ILockUserViewModel::class.java)

        // After recreation the fragment manager restores the fragments by itself, so the first
        // screen is loaded only on a fresh start.
        if (savedInstanceState == null) {
            showScannerFragment()
        }

        // The keyboard view is built in code with the theme's attributes and then placed into the
        // layout's container.
        val hkbTheme = ILockKeyboardTheme(this)
        val hkbView = KeyboardView(this, hkbTheme.attributes)
        val mainView = findViewById<View>(R.id.ilock_main_view)
        val hkrView = mainView
                .findViewById<RelativeLayout>(R.id.ilock_hkb_container)
        // Clears the container first, so it ends up holding only this one keyboard view.
        hkrView.removeAllViews()
        val hkbParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        hkbParams.addRule(RelativeLayout.CENTER_IN_PARENT)

        hkbView.isFocusable = true
        hkbView.isFocusableInTouchMode = true
        // The keyboard starts hidden, full width and centered in its container.
        hkbView.visibility = View.GONE
        hkbView.layoutParams = hkbParams
        hkrView.addView(hkbView)

        // getHexKB returns this lateinit field, so it is assigned before the presenter is attached
        // and before any intent is handled.
        hexKeyboard = IKeyHexKeyboard.Builder()
                .withHost(this)
                .withKeyboardView(hkbView)
                .withContainerView(hkrView)
                .withTheme(hkbTheme as ITheme)
                .build()



        presenter = ILockUserPresenter().attach(this)

        MaterializeBuilder()
                .withActivity(this)
                .build()


        val iLockToolbar = findViewById<Toolbar>(R.id.ilock_toolbar)
        setSupportActionBar(iLockToolbar)
        // The Up arrow is turned off only on a fresh start; after that, loadScreen switches it per
        // screen.
        if (savedInstanceState == null) {
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(false)
                setHomeButtonEnabled(false)
            }
        }

        // Handles only the intent that started the activity; later intents arrive through
        // onNewIntent.
        intent?.let { presenter.launchIntent(it) }
    }

    override fun onResume() {
        super.onResume()

        // Set to true here and back to false in onPause, so it tracks exactly the resumed state.
        scannerViewModel.activityResumed.value = true

        // Shown when the preference reports that the build's policy version still needs confirming
        // and no dialog is already open. Because ppShown is not saved, a recreated activity shows
        // the dialog again until it is accepted.
        if (privacyPolicyPreference.shouldShowPP(BuildConfig.PRIVACY_POLICY_VERSION) && !ppShown) {
            webDialogManager.showWebViewDialog(
                    this,
                    "privacy_policy",
                    false,
                    DialogInterface.OnClickListener { dialog, _ ->
                        privacyPolicyPreference.setPPConfirmed(BuildConfig.PRIVACY_POLICY_VERSION)
                        ppShown = false
                        dialog.dismiss()
                    },
                    getString(R.string.wv_privacy_policy_accept_and_continue))
            ppShown = true
        }

        // Paired with unsubscribe in onPause, so the presenter is subscribed only while the
        // activity is resumed.
        presenter.subscribe()

        // Every resume sends START; onPause then decides whether the service keeps running.
        setServiceRunning(true)
    }

    /**
     * Both directions use the same intent and differ only in the action name. From API 26 the
     * intent goes through startForegroundService and below that through startService.
     */
    private fun setServiceRunning(isRunning: Boolean) {
        val startIntent = Intent(this, ILockUserService::class.java)
        startIntent.action = if (isRunning) ILockUserService.Action.START.name else ILockUserService.Action.STOP.name
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ContextCompat.startForegroundService(this, startIntent)
        } else {
            startService(startIntent)
        }
    }

    /**
     * The scanner flag and the presenter are switched off before super.onPause. A null
     * work-in-background value counts as false, which sends STOP.
     */
    override fun onPause() {
        scannerViewModel.activityResumed.value = false
        presenter.unsubscribe()
        super.onPause()
        val value = workInBgPreference.value ?: false
        setServiceRunning(value)
    }

    /**
     * The presenter gets the new intent first; setIntent is never called, so getIntent keeps
     * returning the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        presenter.launchIntent(intent)
        super.onNewIntent(intent)
    }

    /**
     * super.onBackPressed is never called, so closing the activity on back is left entirely to the
     * visible fragment's handler.
     */
    override fun onBackPressed() {
        val currentScreen = supportFragmentManager.findFragmentByTag(viewModel.currentScreen) as ILockBaseFragment
        currentScreen.onBackPressed()
    }

    private lateinit var presenter: ILockUserPresenter
    private lateinit var hexKeyboard: IKeyHexKeyboard

    override fun getHexKB(): IKeyHexKeyboard {
        return hexKeyboard
    }

    /**
     * Uses the alert icon when no icon is given. OK runs the action and Cancel only dismisses the
     * dialog.
     */
    override fun showActionDialog(title: String, msg: String, action: Runnable, icon: Drawable?) {
        val adbuilder = AlertDialog.Builder(this)
        adbuilder
                .setIcon(icon ?: icons.alertIcon)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(strOk
                ) { _, _ -> action.run() }.setNegativeButton(strCancel
                ) { di, _ -> di.dismiss() }
        showWithBG(adbuilder.create(), R.drawable.ikey_dialog_background)
    }

    override fun showErrorDialog(title: String, msg: String) {
        val adbuilder = AlertDialog.Builder(this)
        adbuilder
                .setIcon(icons.alertIcon)
                .setTitle(title)
                .setCancelable(true)
                .setMessage(msg)
                .setPositiveButton(strOk
                ) { di, _ -> di.dismiss() }
        showWithBG(adbuilder.create(), R.drawable.ikey_dialog_background)
    }

    /**
     * Change visible screen.
     *
     * @param screenClassName New active screen.
     * @param args Arguments which will be passed to fragment.
     */
    fun loadScreen(screenClassName: String, args: Bundle? = null) {

        // Only the scanner screen hides the Up arrow, which makes it the root screen.
        supportActionBar?.let { ab ->
            if (screenClassName == ScannerFragment::class.simpleName) {
                ab.setDisplayHomeAsUpEnabled(false)
            } else {
                ab.setDisplayHomeAsUpEnabled(true)
            }
        }

        // Before any screen has been loaded, the stored tag matches no fragment, so the first-load
        // branch below is taken.
        val oldFrag = supportFragmentManager.findFragmentByTag(viewModel.currentScreen)

        // On first load the new fragment is added with commitNow, so its commit callback has set
        // currentScreen before loadScreen returns.
        if (oldFrag == null) {
            val newFrag = getFragment(screenClassName, args)
            if (newFrag != null) {

                val ft = supportFragmentManager.beginTransaction()
                // Tagging with the class simple name is what lets getFragment, onBackPressed and
                // later calls find this fragment again.
                ft.add(R.id.ilock_fragment_container, newFrag, newFrag::class.simpleName)
                        .runOnCommit {
                            newFrag.onHiddenChanged(false)
                            viewModel.currentScreen = newFrag::class.simpleName!!
                            args?.let { newFrag.onNewArgumentsReceived(args) }
                        }
                        .commitNow()
            }
        } else {
            // For every screen except the edit screen, a fragment that already exists is shown
            // again rather than created anew, which keeps its state.
            val newFrag : ILockBaseFragment?
            val fragAlreadyExisting =
                    if (screenClassName == EditKeyFragment::class.simpleName)
                        null
                    else
                        supportFragmentManager.findFragmentByTag(screenClassName)

            if (fragAlreadyExisting == null) {
                newFrag = getFragment(screenClassName, args)
            } else {
                newFrag = fragAlreadyExisting as ILockBaseFragment
            }
            // An unknown class name yields null, so the screens stay as they are and getTitle
            // below also leaves the title unchanged.
            if (newFrag != null) {
                // Check if we already asking to open current screen. The edit screen is always
                // new, so a second edit request opens over the visible one.
                if (newFrag === oldFrag) {
                    // No transaction is needed here, only the new arguments. A new edit fragment
                    // never matches, so it always takes the switching path.
                    args?.let { newFrag.onNewArgumentsReceived(args) }
                } else {
                    // We are asking us to open new screen. Time to switch.
                    val ft = supportFragmentManager.beginTransaction()
                            .hide(oldFrag)
                    if (fragAlreadyExisting != null) {
                        ft.show(newFrag)
                    } else {
                        ft.add(R.id.ilock_fragment_container, newFrag, newFrag::class.simpleName)
                    }
                    ft.runOnCommit {
                        (oldFrag as ILockBaseFragment).onHiddenChanged(true)
                        newFrag.onHiddenChanged(false) // Should we do this for all onscreen fragments?
                        viewModel.currentScreen = newFrag::class.simpleName!!
                        args?.let { newFrag.onNewArgumentsReceived(args) }
                    }.commit()
                }

            }
        }

        // The title is set right away, before the asynchronous transaction has run.
        supportActionBar?.let { ab ->
            getTitle(screenClassName, args)?.let { title ->
                ab.setTitle(title)
            }
        }
    }

    /**
     * The scanner, key list and settings screens are reused when a fragment with their tag exists,
     * and b is ignored for them; arguments reach them through onNewArgumentsReceived in
     * loadScreen. The edit and both add screens are always new and get b as their arguments.
     */
    private fun getFragment(
            className: String,
            b: Bundle?
    ): ILockBaseFragment? {
        val fragment = supportFragmentManager.findFragmentByTag(className)
        return when (className) {
            ScannerFragment::class.simpleName -> {
                if (fragment != null) {
                    fragment as ScannerFragment
                } else {
                    ScannerFragment()
                }
            }
            KeyListFragment::class.simpleName -> {
                if (fragment != null)
                    fragment as KeyListFragment
                else
                    KeyListFragment()
            }
            SettingsFragment::class.simpleName -> {
                if (fragment != null)
                    fragment as SettingsFragment
                else
                    SettingsFragment()
            }
            EditKeyFragment::class.simpleName -> EditKeyFragment().apply { arguments = b }
            AddKeyAutoFragment::class.simpleName -> AddKeyAutoFragment().apply { arguments = b }
            AddKeyFragment::class.simpleName -> AddKeyFragment().apply { arguments = b }
            else -> null
        }
    }

    /**
     * Returns null for an unknown name, which loadScreen treats as keeping the current title.
     */
    private fun getTitle(
            className: String,
            b: Bundle?
    ): String? {
        return when (className) {
            ScannerFragment::class.simpleName -> strScannerTitle
            KeyListFragment::class.simpleName -> strKeyListTitle
            SettingsFragment::class.simpleName -> strSettingsTitle
            AddKeyFragment::class.simpleName -> strAddKeyDialogFragmentTitle
            EditKeyFragment::class.simpleName -> {
                // A null bundle or a parse failure becomes a null param instead of an exception.
                val param = try {
                    EditKeyContract.parametersFromBundle(requireNotNull(b))
                } catch (t: Throwable) {
                    null
                }
                // The edit title is used only when createKey is exactly false. True, or a bundle
                // that could not be read, gives the create title.
                if (param?.createKey != false) {
                    strCreateKeyTitle
                } else {
                    strEditKeyTitle
                }

            }
            AddKeyAutoFragment::class.simpleName -> strAddKeyAutoFragmentTitle
            else -> null
        }
    }

    /**
     * The window background has to be set before show so that the dialog is drawn with it from the
     * start.
     */
    private fun showWithBG(dialog: Dialog, res: Int): Dialog {
        dialog.window?.setBackgroundDrawableResource(res)
        dialog.show()
        return dialog
    }

    override fun getILockApplication(): ILockUserApplication {
        return this.application as ILockUserApplication
    }

    override fun showScannerFragment() {
        loadScreen(ScannerFragment::class.simpleName!!)
    }

    override fun showSettingsFragment() {
        loadScreen(SettingsFragment::class.simpleName!!)
    }

    override fun showKeyEditFragment(params: EditKeyContract.Parameters) {
        loadScreen(EditKeyFragment::class.simpleName!!, params.toBundle())
    }

    override fun showKeysFragment() {
        loadScreen(KeyListFragment::class.simpleName!!)
    }

    /**
     * Builds a key from the app link and opens it in the edit screen as a new key, passing the
     * name of the current screen, or of the scanner if none is found.
     */
    override fun showKeyEditFragment(base64Key: String) {

        try {
            val currentFrag = supportFragmentManager.findFragmentByTag(viewModel.currentScreen)
            val currentScreen =
                if (currentFrag == null)
                    ScannerFragment::class.simpleName
                else
                    currentFrag::class.simpleName

            val k = KeyModel()
            k.fromAppLink(base64Key)
            // requireNotNull turns a missing simple name into an exception, which the catch below
            // logs.
            val param = EditKeyContract.Parameters(true, k, requireNotNull(currentScreen))

            loadScreen(EditKeyFragment::class.simpleName!!, param.toBundle())

        } catch (t: Throwable) {
            // Any failure, including a malformed link, is only logged and the visible screen does
            // not change.
            l.e("Failed to open app link", t)
        }
    }

    override fun showKeyAddDialogFragment(params: AddKeyContract.Params) {
        loadScreen(AddKeyFragment::class.simpleName!!, params.toBundle())
    }

    override fun showKeyAutoFragment(params: AddKeyAutoContract.Params) {
        loadScreen(AddKeyAutoFragment::class.simpleName!!, params.toBundle())
    }

    override fun onNewArgumentsReceived(args: Bundle) {

    }

    /**
     * Each registered controller sees every permission result after super has passed it on to the
     * fragments.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val controllers : List<IFeaturePermissionController> = featurePermissionControllerRegistry.controllers()
        for (controller in controllers) {
            controller.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
        }
    }

    /**
     * Every controller is asked, even after one has claimed the result. If any of them returns
     * true, the save and open handling below is skipped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var fullfilled = false
        val controllers : List<IFeaturePermissionController> = featurePermissionControllerRegistry.controllers()
        for (controller in controllers) {
            if (controller.onActivityResult(requestCode, resultCode, data)) {
                fullfilled = true
            }
        }
        if (fullfilled) {
            return
        }

        // Results other than OK stop here, so neither the save nor the open path ever sees a
        // cancelled request.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        // When the request code matches the pending save, the returned intent goes to saveFileAt
        // and nothing else is done. For example, a save started with code 7 that comes back with
        // code 7 never reaches the open path.
        data?.let { d ->
            saveOperationImpl?.let { saveOperation ->
                if (saveOperation.requestCode() == requestCode) {
                    saveOperationImpl!!.saveFileAt(d, this)
                    return
                }
            }

            // Other path - file open.
            if (d.data != null) {
                // Any other OK result that carries a data URI is published together with its
                // request code, so whichever observer made the request can pick it up.
                requestedFileLiveData.value = RequestedFileLiveData.RequestedFile(requestCode, d)
            }
        }
    }

    /**
     * Shows the message only while the activity is resumed; otherwise it is dropped. A null msg is
     * replaced by the default text.
     */
    private fun saveFileMessage(msg: String?, defaultMessage: String) {
        if (this.lifecycle.currentState == Lifecycle.State.RESUMED) {
            shortMessage(msg ?: defaultMessage)
        }
    }

    /**
     * Save any file.
     *
     * @param fileToSave Local file path to save.
     * @param filename Base filename.
     * @param mimeType Mime type of [fileToSave]
     * @param savingInProcessMessage Message to be shown to user if file saving is in process.
     * @param successfullySavedMessage Message to be shown to user if file is successfully saved.
     * @param failedToSaveMessage Message to be shown to user if we failed to save file.
     * @param abortedByUserMessage Message to be shown is user aborted any actions.
     */
    override fun saveFile(
            fileToSave: File,
            requestCode: Int,
            filename: String?,
            mimeType: String?,
            savingInProcessMessage: String?,
            successfullySavedMessage: String?,
            failedToSaveMessage: String?,
            abortedByUserMessage: String?
    ) {
        // Packs the arguments into the saver's parameters. The message arguments may be null, and
        // each callback below then falls back to one of the default strings.
        val sp = AbstractCoroutineActivityLauncherFileSaver.Parameters(
                fileToSave,
                requestCode,
                filename,
                mimeType,
                savingInProcessMessage,
                successfullySavedMessage,
                failedToSaveMessage,
                abortedByUserMessage)

        // Sends each stage of the save to saveFileMessage along with its own default text.
        val impl = object : AbstractCoroutineActivityLauncherFileSaver(sp, l) {
            override fun savingInProcess(msg: String?) {
                saveFileMessage(msg, strSavingFile)
            }

            override fun fileSuccessfullySaved(msg: String?) {
                saveFileMessage(msg, strFileSaved)
            }

            override fun failedToSaveFile(msg: String?) {
                saveFileMessage(msg, strFailedToSaveFile)
            }

            override fun abortedByUser(msg: String?) {
                saveFileMessage(msg, strFileSaveAborted)
            }

        }

        // The result comes back later through onActivityResult, after this method has returned, so
        // the saver is stored before it can be matched.
        impl.launchSaveIntentRequest(this)
        saveOperationImpl = impl
    }

    override fun activity(): ILockUserActivity {
        return this
    }
}
