/*
 * Runs the BLE scanner screen: it builds the views and list adapter, forwards user taps to a
 * ScannerContract.Presenter, and redraws itself when the presenter calls the View methods with new
 * state. onCreateView must run first, because it injects dependencies and creates rootView, the
 * animators and the adapter that every callback touches. onViewCreated then attaches the presenter
 * and the click listeners. onResume and onPause subscribe and unsubscribe the presenter, so its
 * updates arrive only while the screen is resumed. The notifications preference is read through
 * the presenter and controls both the status banner and a menu icon for turning notifications back
 * on.
 */
package ru.sylarix.ilock.users.mvp.scanner

import android.app.Activity
import android.content.DialogInterface
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.app.adapters.FastScrollIndicatorAdapter
import com.mikepenz.fastadapter.listeners.OnClickListener
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import java.io.File
import java.text.MessageFormat
import kotlinx.android.synthetic.main.frag_scanner.view.*
import net.talsaren.kab.model.FoundBleDevice
import ru.sylarix.ilock.device.device.state.complex.ble.IBLERequirementsLiveData
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.OpenDoorProcess
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.preference.ScannerNotificationsLiveDataPreference
import ru.sylarix.ilock.users.util.FadeInFadeOutAnimator
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper
import ru.sylarix.ilock.util.DocWebDialogManager
import ru.sylarix.ilock.util.ScreenUtils
import ru.sylarix.ilock.util.extension.ActivityExtensions
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.shortMessage
import ru.sylarix.ilock.util.infoformatter.InfoFormatter
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.view.ILockCommonIcons
import javax.inject.Inject

/**
 * Acts as the passive View side of the scanner contract: decisions stay in the presenter, and this
 * class only maps them onto widgets.
 */
class ScannerFragment : ILockBaseFragment(), ScannerContract.View {

    /**
     * Every widget lookup goes through synthetic properties on this view, so no callback may run
     * before onCreateView assigns it.
     */
    private lateinit var rootView: View
    private lateinit var infoFormatter: InfoFormatter
    private lateinit var animation: ScannerCompositeAnimation
    private lateinit var statusAnimator: FadeInFadeOutAnimator
    /**
     * Backs the results list. showAvailableDevices replaces its contents wholesale on each call.
     */
    private lateinit var scannerItemsAdapter: ItemAdapter<ScannerItem>
    /**
     * The injected fields are filled by the component's inject(this) call at the top of
     * onCreateView.
     */
    @Inject lateinit var bleStatusHelper: BleStatusToLocalizedStringHelper
    @Inject lateinit var l: ILogger
    @Inject lateinit var icons: ILockCommonIcons
    @Inject lateinit var userIcons: UserIcons
    @Inject lateinit var scannerNotificationsLiveDataPreference: ScannerNotificationsLiveDataPreference
    @Inject lateinit var docWebDialogManager: DocWebDialogManager

    /**
     * The lazy strings are resolved by getString on first access, which needs the fragment to be
     * attached to a context.
     */
    private val strRequiresBluetooth: String by lazy { getString(R.string.fscan_require_ble) }
    private val strRequiresLocation: String by lazy { getString(R.string.fscan_require_loc) }
    private val strAboutILockPattern: String by lazy {getString(R.string.fscan_about_ilock_pattern)}
    private val strUnknown: String by lazy{getString(R.string.cs_unknown)}
    private val strManualOperation: String by lazy { getString(R.string.status_op_manual) }
    private val strBackgroundOperation: String by lazy { getString(R.string.status_op_auto) }
    /**
     * These strings label the background-permission warning dialog opened from the background
     * requirement row.
     */
    internal val strWarningTitle: String  by lazy { getString(R.string.fsettings_bg_permission_warning_title) }
    internal val strBgMessage: String  by lazy { getString(R.string.fsettings_bg_permission_warning_message) }
    internal val strEditSettings: String  by lazy { getString(R.string.fsettings_bg_edit_options)}
    internal val strHelp: String  by lazy { getString(R.string.fsettings_bg_help) }
    internal val strCancel: String  by lazy { getString(R.string.fsettings_bg_cancel) }
    private val strNotificationsOn: String by lazy{getString(R.string.notifications_on)}
    private val strNotificationsOff: String by lazy{getString(R.string.notifications_off)}

    /**
     * Assigned only in onViewCreated, after the views exist. Code that can run earlier, such as
     * menu creation or status updates, checks isInitialized first.
     */
    private lateinit var presenter: ScannerContract.Presenter
    /**
     * Set only when the options menu is built. showNotifications guards against updates that
     * arrive before that.
     */
    private lateinit var messageActionBarIcon: MenuItem

    /**
     * Injection comes before anything else here, because the icon and helper fields used below
     * come from it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (requireActivity().application as ILockUserApplication)
                .iLockUsrComponent()
                .inject(this)

        rootView = inflater.inflate(R.layout.frag_scanner, container, false)
        setHasOptionsMenu(true)

        val fastScrollIndicatorAdapter = FastScrollIndicatorAdapter<ScannerItem>()
        scannerItemsAdapter = ItemAdapter.items()
        val fastAdapter: FastAdapter<ScannerItem> = FastAdapter.with(
                scannerItemsAdapter
        )

        // Rows cannot be selected. A tap only triggers the listener, which returns true to mark
        // the click as handled.
        fastAdapter.withSelectable(false)
        fastAdapter.withOnClickListener(object : OnClickListener<ScannerItem> {
            override fun onClick(v: View?, adapter: IAdapter<ScannerItem>?, item: ScannerItem?, position: Int): Boolean {
                // The tapped row's device address tells the presenter which device to open with
                // the default key.
                presenter.openWithDefaultKey(item!!.scannerResult.address)
                return true
            }
        })

        rootView.fscan_results_recycler.layoutManager = LinearLayoutManager(context)
        // With no item animator, replacing the list through set() redraws the rows without change
        // animations.
        rootView.fscan_results_recycler.itemAnimator = null

        // The recycler talks to the fast-scroll wrapper, which delegates to fastAdapter.
        rootView.fscan_results_recycler.adapter = fastScrollIndicatorAdapter.wrap(fastAdapter)

        // Shows the empty-results label and clears the adapter until the presenter delivers its
        // first scan results.
        showAvailableDevices(emptyList()) //just to initialize

        val activity: Activity = requireActivity()
        animation = ScannerCompositeAnimation(activity, l,
                rootView.fscan_animation
        )

        rootView.fsr_ble_requirement_icon.setImageDrawable(icons.bleErrIconWhite)
        rootView.fsr_loc_requirement_icon.setImageDrawable(icons.coordinatesErrWhite)
        rootView.fsr_loc_requirement_layout_shevron.setImageDrawable(icons.chevronRightWhite)
        rootView.fsr_ble_requirement_layout_shevron.setImageDrawable(icons.chevronRightWhite)

        rootView.fsr_loc_requirement_message.text = strRequiresLocation
        rootView.fsr_ble_requirement_message.text = strRequiresBluetooth

        rootView.fscan_permissions_icon.setImageDrawable(userIcons.alertIcon)
        rootView.fscan_process_stop_icon.setImageDrawable(icons.closeWhite)
        // Hidden status banners use GONE, not INVISIBLE, so a hidden banner takes no layout space.
        statusAnimator = FadeInFadeOutAnimator(
                rootView.fscan_process_status,
                hideVisibility = View.GONE,
                name = "Service notification")

        rootView.fsr_bg_requirement_icon.setImageDrawable(icons.alertWhiteIcon)
        rootView.fsr_bg_requirement_chevron.setImageDrawable(icons.chevronRightWhite)

        // The null path hides the about text with INVISIBLE and returns before using
        // infoFormatter. That matters because infoFormatter is only built a few lines below.
        showDeviceStateInfo(null)

        // 14 sp converted for this screen sets the size of the phone, mail and web icons that
        // InfoFormatter embeds in the about text.
        val txtSize = ScreenUtils.spToDp(requireContext(), 14)
        infoFormatter = InfoFormatter(
                l,
                requireContext(),
                icons.phoneNoteIcon(ILockCommonIcons.COLOR_ACCENT, txtSize),
                icons.mailNoteIcon(ILockCommonIcons.COLOR_ACCENT, txtSize),
                icons.webNoteIcon(ILockCommonIcons.COLOR_ACCENT, txtSize))
        return rootView
    }

    override fun removeInternalFragments() {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // attach(this) hands the presenter this fragment as its view. Every widget and animator it
        // may drive already exists at this point.
        presenter = ScannerPresenter().attach(this)

        rootView.fsr_ble_requirement_layout.setOnClickListener {
            presenter.turnOnBluetooth()
        }

        rootView.fsr_loc_requirement_layout.setOnClickListener {
            presenter.navigateToLocationSettings()
        }

        rootView.fscan_permissions_provide_button.setOnClickListener {
            presenter.requestScanPermissions()
        }

        // Turns off the process notifications and confirms it with a short message. The menu icon
        // then offers to turn them back on.
        rootView.fscan_process_stop_container.setOnClickListener {
            presenter.setShouldShowNotification(false)
            (activity as Activity?).shortMessage(strNotificationsOff)
        }

        // The animation and the open-door button call openWithDefaultKey with no address, unlike
        // list rows, which pass the tapped device's address.
        rootView.fscan_animation.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                presenter.openWithDefaultKey()
            }
        })

        rootView.fscan_open_door_button.setOnClickListener {
            presenter.openWithDefaultKey()
        }

        // Opens a three-button warning: edit settings requests background permissions, cancel just
        // closes the dialog, and help opens the PAGE_BG document page.
        rootView.fsr_bg_requirement_layout.setOnClickListener {
            // Background permission warning dialog
            val act = activity
            if (act != null) {
                val btn1Function =
                        DialogInterface.OnClickListener { dialog, which ->
                            presenter.requestBgPermissions()
                            dialog.dismiss()
                        }

                val btn2Function =
                        DialogInterface.OnClickListener { dialog, which ->  dialog.dismiss()}

                val btn3Function =
                        DialogInterface.OnClickListener { dialog, which ->
                            val act = activity
                            if (act != null) {
                                docWebDialogManager.showWebViewDialog(act, PAGE_BG)
                            }
                            dialog.dismiss()
                        }

                // Brings the showAlertDialog extension into scope and pairs each button label with
                // its listener.
                with(ActivityExtensions) {
                    (act as Activity).showAlertDialog(
                            strWarningTitle,
                            icons.alertIcon,
                            true,
                            strBgMessage,
                            R.drawable.ikey_dialog_background,
                            strEditSettings,
                            btn1Function,
                            null,
                            strCancel,
                            btn2Function,
                            null,
                            strHelp,
                            btn3Function,
                            null
                    )
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Paired with unsubscribe in onPause, so presenter callbacks only reach views while the
        // fragment is resumed.
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_main, menu)
        messageActionBarIcon = menu.findItem(R.id.menu_main_event)
        messageActionBarIcon.icon = userIcons.notificationsIcon
        // The re-enable icon is visible only while notifications are off. Before the presenter is
        // attached, it stays hidden.
        messageActionBarIcon.isVisible = ::presenter.isInitialized && !presenter.shouldShowNotification()
        val item = menu.findItem(R.id.menu_main_keys)
        item.icon = userIcons.keyActionBarIcon
        val settings = menu.findItem(R.id.menu_main_settings)
        settings.icon = userIcons.settingsMenuIcon
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val res = when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button follows the same collapse-or-finish rule as the back
                // key.
                onBackPressed()
                true
            }
            R.id.menu_main_event -> {
                // Turns process notifications back on; this reverses the stop control on the
                // status banner.
                presenter.setShouldShowNotification(true)
                (activity as Activity?).shortMessage(strNotificationsOn)
                true
            }
            R.id.menu_main_keys -> {
                showKeysFragment()
                true
            }
            R.id.menu_main_settings -> {
                showSettingsFragment()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
        return res
    }

    /**
     * A first back press collapses an expanded sliding panel. Only when the panel is not expanded
     * does back finish the activity.
     */
    override fun onBackPressed() {
        if (rootView.sliding_layout.panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            rootView.sliding_layout.panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            activity?.finish()
        }
    }

    /**
     * Picks one animation state. Missing requirements, unmet requirements or a null process state
     * all give DEFAULT. Otherwise the process state decides. For example, RoutineTimeout with
     * keyOk true and isObsolete false gives OPENED, while keyOk false gives CLOSED whatever
     * isObsolete is.
     */
    override fun updateServiceStateAnimation(state: OpenDoorProcess.State?, requirements: IBLERequirementsLiveData.Model?) {
        val model = requirements ?: run {
            animation.animateState(ScannerCompositeAnimation.STATE.DEFAULT)
            return
        }

        // With scanner requirements unmet, DEFAULT is shown even if the process reports it is
        // connecting or sending a key.
        if (!model.scannerRequirementsAreMet()) {
            animation.animateState(
                    ScannerCompositeAnimation.STATE.DEFAULT
            )
            return
        }

        val newState = state ?: run {
            animation.animateState(
                    ScannerCompositeAnimation.STATE.DEFAULT
            )
            return
        }

        when (newState) {
            is OpenDoorProcess.State.ConnectingDevice ->
                animation.animateState(
                        ScannerCompositeAnimation.STATE.CONNECTING
                )

            is OpenDoorProcess.State.Idle ->
                animation.animateState(
                        ScannerCompositeAnimation.STATE.CLOSED
                )

            is OpenDoorProcess.State.SendingDoorKey -> {
                if (newState.isObsolete) {
                    animation.animateState(
                            ScannerCompositeAnimation.STATE.CONNECTED_OBSOLETE
                    )
                } else {
                    animation.animateState(
                            ScannerCompositeAnimation.STATE.CONNECTED
                    )
                }
            }

            is OpenDoorProcess.State.RoutineTimeout -> {
                // The obsolete variants show that the key worked or is being sent on a device
                // flagged obsolete. A failed key never uses them.
                if (newState.keyOk && newState.isObsolete) {
                    animation.animateState(
                            ScannerCompositeAnimation.STATE.OPENED_OBSOLETE
                    )
                } else if (newState.keyOk && !newState.isObsolete) {
                    animation.animateState(
                            ScannerCompositeAnimation.STATE.OPENED
                    )
                } else {
                    animation.animateState(
                            ScannerCompositeAnimation.STATE.CLOSED
                    )
                }
            }

            is OpenDoorProcess.State.SearchingDevice ->
                animation.animateState(
                        ScannerCompositeAnimation.STATE.SEARCHING
                )

            else -> animation.animateState(
                    ScannerCompositeAnimation.STATE.DEFAULT
            )
        }
    }

    /**
     * A null message means the scan permissions are in place: the main view returns and the
     * permissions panel hides. Any text swaps the two and shows the message.
     */
    override fun onScanPermissionsStateChanged(userNotificationMessage: String?) {
        if (userNotificationMessage == null) {
            rootView.fscan_permissions_panel.visibility = View.GONE
            rootView.fscan_main_view.visibility = View.VISIBLE
        } else {
            rootView.fscan_permissions_panel.visibility = View.VISIBLE
            rootView.fscan_main_view.visibility = View.GONE
            rootView.fscan_permissions_label.text = userNotificationMessage
        }
    }

    /**
     * If either argument is null, the banner is hidden. Otherwise the labels are filled in even
     * when the preference keeps the banner hidden, so a later showNotification shows current text.
     */
    override fun updateProcessStatus(status: String?, manual: Boolean?) {
        if (status == null || manual == null) {
            statusAnimator.hideNotification()
        } else {
            if(::presenter.isInitialized && !presenter.shouldShowNotification()) {
                statusAnimator.hideNotification()
            } else {
                statusAnimator.showNotification()
            }

            rootView.fscan_process_status_operation_type_label.text =
                    if (manual) strManualOperation else strBackgroundOperation

            rootView.fscan_process_status_operation_main_label.text = status
        }
    }

    override fun updateRequirements(liveData: IBLERequirementsLiveData.Model) {
        // Each requirement row shows only while its requirement is missing, for example the
        // Bluetooth row while Bluetooth is off.
        rootView.fsr_ble_requirement_layout.show(!liveData.isBluetoothOn())
        rootView.fsr_loc_requirement_layout.show(!liveData.isLocationServicesEnabled)
    }

    /**
     * Signal strength is not shown on this screen.
     */
    override fun updateRSSI(rssi: Int) {

    }

    override fun playSearchAnimation() {
        rootView.fscan_animation.playAnimation()
    }

    /**
     * Pausing and setting progress to 0 leaves the animation on its first frame.
     */
    override fun stopSearchAnimation() {
        rootView.fscan_animation.pauseAnimation()
        rootView.fscan_animation.progress = 0f
    }

    /**
     * A missing or dismissed device info hides the text but keeps its space (INVISIBLE). Known
     * details pass through infoFormatter to add contact icons. Unknown details fall back to the
     * plain unknown string in the same pattern.
     */
    override fun showDeviceStateInfo(iLockData: ScannerContract.DeviceInfo?) {
        if (iLockData == null || iLockData.dismissed) {
            rootView.fscan_about_ilock_nfo.visibility = View.INVISIBLE
            return
        } else {
            rootView.fscan_about_ilock_nfo.visibility = View.VISIBLE
        }

        val aboutDevice = iLockData.aboutDevice

        val infoMessageSpan = if (aboutDevice != null) {
            // MessageFormat puts aboutDevice into the pattern's first placeholder.
            val msg = MessageFormat.format(strAboutILockPattern, aboutDevice)
            infoFormatter.formatInfo(msg, requireActivity())
        } else {
            MessageFormat.format(strAboutILockPattern, strUnknown)
        }

        // LinkMovementMethod makes link spans in the formatted text respond to taps.
        rootView.fscan_about_ilock_nfo.movementMethod = LinkMovementMethod.getInstance()
        rootView.fscan_about_ilock_nfo.text = infoMessageSpan
    }

    /**
     * Hidden with GONE, so the background warning row takes no space when not needed.
     */
    override fun setBackgroundWarning(isVisible: Boolean) {
        rootView.fsr_bg_requirement_layout.visibility = if(isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The menu icon is the inverse of show. The banner appears only when notifications are on and
     * the presenter has device info to report.
     */
    override fun showNotifications(show: Boolean) {
        if(::messageActionBarIcon.isInitialized) {
            messageActionBarIcon.isVisible = !show
        }
        if(show) {
            if(presenter.getDeviceInfo() != null) {
                statusAnimator.showNotification()
            } else {
                statusAnimator.hideNotification()
            }
        } else {
            statusAnimator.hideNotification()
        }
    }

    override fun showAvailableDevices(devices: List<FoundBleDevice>) {
        if (devices.isEmpty()) {
            rootView.fscan_results_amount_empty.visibility = View.VISIBLE
            rootView.fscan_results_amount.visibility = View.GONE
        } else {
            rootView.fscan_results_amount_empty.visibility = View.GONE
            rootView.fscan_results_amount.visibility = View.VISIBLE
            // For example, three devices give the helper's label followed by a space and "3".
            rootView.fscan_results_amount.text = bleStatusHelper.availableDevicesAmount + ' ' + devices.size.toString()
        }

        // set() replaces the whole list. Each row gets item.id as its identifier, so the adapter
        // can tell rows apart between scans.
        scannerItemsAdapter.set(devices.map { item -> ScannerItem().withResult(item).withIdentifier(item.id) })
    }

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
    }

    companion object {
        /**
         * Key passed to the web dialog manager to open the help page about background permissions.
         */
        private const val PAGE_BG = "bg"
    }

}
