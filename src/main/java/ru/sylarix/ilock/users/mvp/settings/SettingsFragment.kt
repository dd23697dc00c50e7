/*
 * Shows and edits the user's settings: two signal-strength thresholds set with seek bars, switches
 * for background work and for info about ILock, a screen-orientation spinner, and links to system
 * notification settings and to document pages. The fragment acts as the view of a
 * SettingsPresenter. The presenter is created in onViewCreated and subscribed while the fragment
 * is resumed and not hidden. It pushes stored values in through the set methods, and user edits go
 * back to it through its save calls. Seek bar positions are offset by SEEK_BAR_PREFIX and
 * converted by the presenter, and the area threshold's bar is kept at or below the detection
 * threshold's bar.
 */
package ru.sylarix.ilock.users.mvp.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import java.io.File
import java.text.MessageFormat
import javax.inject.Inject
import kotlin.math.abs
import kotlin.math.log10
import ru.sylarix.ilock.users.BuildConfig
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.DocWebDialogManager
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.showAlertDialog
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.view.ILockCommonIcons

//----------------------------------------------------------------------------------------------------------------------
class SettingsFragment : ILockBaseFragment(), SettingsContract.View {

    /**
     * The PAGE_ keys are passed unchanged to DocWebDialogManager.showWebViewDialog to choose which
     * document page it shows.
     */
    companion object {
        private const val SEEK_BAR_MIN_VALUE    = 0
        /**
         * This value is added to seek bar progress before fromPositiveRSSI is called, and
         * subtracted after fromNegativeRSSI is called. For example, progress 0 is sent to the
         * presenter as 37.
         */
        private const val SEEK_BAR_PREFIX       = 37

        private const val PAGE_ABOUT            = "about_app"
        private const val PAGE_EULA             = "eula"
        private const val PAGE_PP               = "privacy_policy"
        private const val PAGE_BG               = "bg"
        private const val PAGE_VISIT_IKEY       = "visit_ikey"
    }

    /**
     * Set in onViewCreated. The spinner and hidden-state handlers check isInitialized before using
     * it, but the other listeners and the view setters do not.
     */
    private lateinit var presenter: SettingsContract.Presenter

    /**
     * Every view lookup in this class goes through this field, so any view method called before
     * onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var rootView: View

    //localized strings
    private val strCatNotifyOnlyOreoOrHigherSupported: String by lazy {getString(R.string.fsettings_notif_only_oreo_or_higher_supported_message)}
    /**
     * These lazy strings are resolved on first use. Their first use is inside listeners or
     * dialogs, which run only once the fragment is attached to a context.
     */
    private val strPatternSigStrength:                 String by lazy {getString(R.string.fsettings_signal_strength_value_pattern)}
    private val strWarningTitle:                       String by lazy {getString(R.string.fsettings_bg_permission_warning_title)}
    private val strBgMessage:                          String by lazy {getString(R.string.fsettings_bg_permission_warning_message)}
    private val strEditSettings:                       String by lazy {getString(R.string.fsettings_bg_edit_options)}
    private val strHelp:                               String by lazy {getString(R.string.fsettings_bg_help)}
    private val strCancel:                             String by lazy {getString(R.string.fsettings_bg_cancel)}

    @Inject lateinit var l:                     ILogger
    @Inject lateinit var usericons:             UserIcons
    @Inject lateinit var icons:                 ILockCommonIcons
    @Inject lateinit var docWebDialogManager:   DocWebDialogManager
    //---
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        //инициализируем необходимые компоненты
        requireActivity().let { activity ->
            (activity.application as ILockUserApplication).iLockUsrComponent().inject(this)
            //переходим к разметке верстке
            rootView = inflater.inflate(R.layout.frag_settings, container, false)

            // Injection must come before this line, because usericons and icons are lateinit and
            // reading them earlier would throw.
            rootView.findViewById<ImageView>(R.id.fs_sig_strength_ico).setImageDrawable(usericons.signalStrength2Icon)

            rootView.findViewById<ImageView>(R.id.fs_sig_strength_area_ico).setImageDrawable(usericons.signalStrength2Icon)

            val orientationOptions = resources.getStringArray(R.array.fsettings_device_orientation_options)

            val adapter = ArrayAdapter(requireContext(), R.layout.spinner_item, orientationOptions)
            rootView.findViewById<Spinner>(R.id.fs_view_screen_orientation).adapter = adapter

            rootView.findViewById<ImageView>(R.id.fs_bg_requirement_icon).setImageDrawable(icons.alertWhiteIcon)
            rootView.findViewById<ImageView>(R.id.fs_bg_requirement_chevron).setImageDrawable(icons.chevronRightWhite)

            rootView.findViewById<TextView>(R.id.fs_app_version_string).text = BuildConfig.APP_VERSION_STRING

            // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for
            // this fragment.
            setHasOptionsMenu(true)
        }

        return rootView
    }
    //---
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        presenter = SettingsPresenter() attach this

        rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_seekbar).apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                // Updates only the label while the user drags. The value is saved in
                // onStopTrackingTouch, so a drag produces a single save rather than one per step.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if(progress < SEEK_BAR_MIN_VALUE) {
                        if (seekBar != null) seekBar.progress = SEEK_BAR_MIN_VALUE
                    } else {
                        rootView.findViewById<TextView>(R.id.fs_sig_strength_value).text =
                                MessageFormat.format(strPatternSigStrength, rssiString(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX)))
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.apply {
                        rootView.findViewById<TextView>(R.id.fs_sig_strength_value).text =
                                MessageFormat.format(strPatternSigStrength, rssiString(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX)))
                        presenter.saveRssi(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX))
                        //проверяем, не превысило ли значение области действия значение детекции сигнала
                        if(progress < rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_area_seekbar).progress){
                            // Setting progress here triggers the area listener's
                            // onProgressChanged. Because the new value equals the detection
                            // progress, that listener updates the area label.
                            rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_area_seekbar).progress = progress
                            presenter.saveAreaRssi(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX))
                        }
                    }
                }
            })
        }

        rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_area_seekbar).apply {
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    if(progress < SEEK_BAR_MIN_VALUE) {
                        if (seekBar != null) seekBar.progress = SEEK_BAR_MIN_VALUE
                    } else {
                        // Clamps the area bar to the detection bar. The clamp sets progress again,
                        // which re-enters this method with an equal value, and that call then
                        // refreshes the label.
                        if(progress > rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_seekbar).progress) {
                            seekBar?.progress = rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_seekbar).progress
                        } else {
                            rootView.findViewById<TextView>(R.id.fs_sig_strength_area_value).text =
                                    MessageFormat.format(strPatternSigStrength, rssiString(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX)))
                        }
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.apply {
                        rootView.findViewById<TextView>(R.id.fs_sig_strength_area_value).text =
                                MessageFormat.format(strPatternSigStrength, rssiString(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX)))
                        // Saves the value shown after the clamp, so the stored area value never
                        // corresponds to a position above the detection bar.
                        presenter.saveAreaRssi(presenter.fromPositiveRSSI(progress + SEEK_BAR_PREFIX))
                    }
                }
            })
        }

        rootView.findViewById<SwitchCompat>(R.id.fs_bg_switch).apply {
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                    // This also runs when setWorkInBackground changes the switch from code, so a
                    // value pushed by the presenter is saved back to it.
                    presenter.saveWorkInBG(isChecked)
                }
            })
        }

        rootView.findViewById<SwitchCompat>(R.id.fs_show_about_ilock_switch).apply {
            setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
                override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                    presenter.saveShowInfoAboutILock(isChecked)
                }
            })
        }

        rootView.findViewById<Spinner>(R.id.fs_view_screen_orientation).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Spinner.setSelection from setOrientation also lands here, so the presenter
                // receives its own value back.
                if(::presenter.isInitialized) presenter.setOrientation(position)
            }

        }

        rootView.findViewById<Button>(R.id.fs_notification_settings_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // App notification settings are opened only on Android O (API 26) or later. On
                // older versions a short message is shown instead.
                if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O){
                    activity.shortMessage(strCatNotifyOnlyOreoOrHigherSupported)
                } else {
                    startActivity(Intent()
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                            .putExtra(Settings.EXTRA_APP_PACKAGE, "ru.sylarix.ilock.users"))
                }
            }
        })

        rootView.findViewById<LinearLayout>(R.id.fs_bg_requirement_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.also {
                    // The dialog has three buttons. The positive one asks the presenter for
                    // background permissions, the negative one only closes, and the neutral one
                    // opens the background help page.
                    it.showAlertDialog(strWarningTitle, icons.alertIcon, true, strBgMessage, R.drawable.ikey_dialog_background, strEditSettings, object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, which: Int) {
                            presenter.requestBgPermissions()
                            di.dismiss()
                        }
                    }, negativeButton = strCancel, negativeAction = object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, which: Int) {

                            di.dismiss()
                        }
                    }, neutralButton = strHelp, neutralAction = object : DialogInterface.OnClickListener{
                        override fun onClick(di: DialogInterface, which: Int) {
                            activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_BG)}

                            di.dismiss()
                        }
                    })
                }
            }
        })
    }
    //---
    private fun rssiString(negativeRssiValue: Int): String{
        val isNegativeInt: Boolean
        var value: Int
        var count: Int

        isNegativeInt = negativeRssiValue < 0
        value = if (negativeRssiValue < 0) negativeRssiValue * -1 else negativeRssiValue
        // The digit count is taken from log10 of the value, for example 1 for 7 and 3 for 100.
        // Zero is handled separately because log10(0) is negative infinity.
        count = if(value != 0) log10(abs(value.toDouble())).toInt() + 1 else 1//считаем разрядность числа

        var result: String = ""

        result += if(isNegativeInt)'-' else ' '
        repeat(3 - count){
            result += ' '
        }
        result += value
        return result
    }
    //---
    //options menu showing info pages
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater){
        inflater.inflate(R.menu.menu_settings, menu)
        menu.findItem(R.id.menu_main_settings_help).icon = usericons.helpIcon

        super.onCreateOptionsMenu(menu, inflater)
    }
    //---
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each help item opens its document page and returns true to mark the selection as
        // handled. Unknown ids fall through to the superclass.
        return when (item.itemId) {
            R.id.menu_main_settings_help_about_app -> {
                activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_ABOUT)}

                true
            }

            R.id.menu_main_settings_help_eula -> {
                activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_EULA)}

                true
            }

            R.id.menu_main_settings_help_privacy_policy -> {
                activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_PP)}

                true
            }

            R.id.menu_main_settings_help_work_in_bg -> {
                activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_BG)}

                true
            }

            R.id.menu_main_visit_ikey -> {
                activity?.also {docWebDialogManager.showWebViewDialog(it, PAGE_VISIT_IKEY)}

                true
            }

            android.R.id.home -> {
                onBackPressed()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
    //---
    override fun onResume() {
        super.onResume()
        // Subscribing here and unsubscribing in onPause means the presenter pushes values only
        // while the fragment is in the foreground.
        presenter.subscribe()
    }
    //---
    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }
    //---
    //спрятали или показали фрагмент из-под стека фрагментов
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(hidden){
            if(::presenter.isInitialized)
                presenter.unsubscribe()
        } else {
            if(::presenter.isInitialized)
                presenter.subscribe()
        }
    }
    //---
    override fun setRSSIValue(value: Int) {
        // Inverse of the mapping in the seek bar listeners. It moves the bar and its label but
        // saves nothing, because onStopTrackingTouch does not run for changes made from code.
        // The listener runs only when the progress changes, so the label is set here first.
        rootView.findViewById<TextView>(R.id.fs_sig_strength_value).text = MessageFormat.format(strPatternSigStrength, rssiString(value))
        // The label is already set to the value passed in. The listener may then relabel the bar
        // from the converted progress.
        rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_seekbar).progress = presenter.fromNegativeRSSI(value) - SEEK_BAR_PREFIX
    }
    //---
    override fun setAreaRssi(rssi: Int) {
        rootView.findViewById<TextView>(R.id.fs_sig_strength_area_value).text = MessageFormat.format(strPatternSigStrength, rssiString(rssi))
        rootView.findViewById<AppCompatSeekBar>(R.id.fs_sig_strength_area_seekbar).progress = presenter.fromNegativeRSSI(rssi) - SEEK_BAR_PREFIX
    }
    //---
    override fun setWorkInBackground(value: Boolean) {
        rootView.findViewById<SwitchCompat>(R.id.fs_bg_switch).apply {
            // Changing isChecked from code triggers the switch's listener, which saves the value
            // through the presenter.
            isChecked = value
        }
    }
    //---
    override fun setOrientation(value: Int) {
        rootView.findViewById<Spinner>(R.id.fs_view_screen_orientation).setSelection(value)
    }
    //---
    override fun setShowInfoAboutILock(showInfo: Boolean) {
        rootView.findViewById<SwitchCompat>(R.id.fs_show_about_ilock_switch).apply {
            isChecked = showInfo
        }
    }
    //---
    override fun setBackgroundWarning(isVisible: Boolean) {
        rootView.findViewById<LinearLayout>(R.id.fs_bg_requirement_layout).apply {
            // GONE hides the warning row and also removes the space it took up in the layout.
            visibility = if(isVisible) LinearLayout.VISIBLE else LinearLayout.GONE
        }
    }
    //---
    override fun onBackPressed() {
        // If getHexKB().onBackPressed() returns false, the scanner fragment is shown. Both the
        // toolbar home button and this view method end up here.
        if(!getHexKB().onBackPressed())showScannerFragment()
    }
    //---
    override fun saveFile(
            fileToSave: File,
            requestCode: Int,
            filename: String?,
            mimeType: String?,
            savingInProcessMessage: String?,
            successfullySavedMessage: String?,
            failedToSaveMessage: String?,
            abortedByUserMessage: String?) {
        //not implemented
    }
    //---
    override fun removeInternalFragments() {
    }
}
//----------------------------------------------------------------------------------------------------------------------
