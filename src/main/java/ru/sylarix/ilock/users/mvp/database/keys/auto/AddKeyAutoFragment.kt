/*
 * Drives the screen that adds a key automatically. The presenter pushes UI states into
 * renderState, which shows exactly one of four layouts (not started, connecting, error, awaiting
 * code), and the start buttons send user actions back to the presenter. Injection happens in
 * onCreateView, and the presenter is created in onViewCreated, so both exist before onResume first
 * subscribes it. The subscription follows visibility: it is made on resume or unhide and dropped
 * on pause or hide. Back navigation reads the presenter's current state to decide whether to leave
 * at once or ask for confirmation first.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import java.io.File

import javax.inject.Inject

import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.extension.ActivityExtensions
import ru.sylarix.ilock.util.log.ILogger

class AddKeyAutoFragment : ILockBaseFragment(), AddKeyAutoContract.View {
    /**
     * Filled by injection in onCreateView; it supplies the drawables for the three read-progress
     * icons and the alert dialog.
     */
    @Inject
    lateinit var icons: UserIcons

    @Inject
    lateinit var l: ILogger

    /**
     * Read from the fragment arguments; previousScreen is where every back and exit path returns
     * to.
     */
    private lateinit var parameters: AddKeyAutoContract.Params
    private lateinit var rootView: View
    private lateinit var presenter: AddKeyAutoContract.Presenter

    /**
     * These are resolved lazily on first use, in showExitDialog, while the fragment is attached
     * and getString can reach resources.
     */
    private val strCancel by lazy { getString(R.string.cs_cancel) }
    private val strOk by lazy { getString(R.string.cs_ok) }
    private val strWarning by lazy { getString(R.string.cs_warning_title) }
    private val strMessage by lazy { getString(R.string.add_k_auto_ause) }

    /**
     * Injection must come before onViewCreated, because the logger l is used there. requireNotNull
     * throws if the fragment was created without arguments. setHasOptionsMenu lets the toolbar
     * home item reach onOptionsItemSelected.
     */
    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val activity = requireActivity()
        val application = activity.application as ILockUserApplication
        application.iLockUsrComponent().inject(this)

        parameters = AddKeyAutoContract.paramsFromBundle(requireNotNull(arguments))

        rootView = inflater.inflate(R.layout.frag_auto, container, false)
        setHasOptionsMenu(true)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        l.i("On view created")
        // The presenter is attached to this view here, so it exists before onResume calls
        // subscribe.
        presenter = AddKeyAutoPresenter().attach(this)

        // The start button in the not-started layout and the one in the error layout both call
        // presenter.start, so a retry after an error takes the same path as the first start.
        rootView.findViewById<Button>(R.id.fau_ns_start).setOnClickListener { onStartClicked() }
        rootView.findViewById<Button>(R.id.fau_e_start).setOnClickListener { onStartClicked() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Toolbar home goes through the same state-dependent back logic as the system back
            // action.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Pairs with onPause: each resume subscribes and each pause unsubscribes, so updates stop
     * while the fragment is not in the foreground.
     */
    public override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    /**
     * Starts as false, as a fragment starts shown (also when restored after its activity was
     * recreated): onResume subscribes it and the first change to hidden unsubscribes it.
     */
    private var hidden = false

    /**
     * Repeated notifications with an unchanged value return early, so the presenter is never
     * subscribed or unsubscribed twice in a row by this method.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        if (this.hidden == hidden) return
        this.hidden = hidden
        super.onHiddenChanged(hidden)
        if (hidden) presenter.unsubscribe() else presenter.subscribe()
    }

    /**
     * Colour for the not-started label: the grey one is used normally and the lighter one while an
     * error message is shown.
     */
    private val textColorEnabled by lazy { resources.getColor(R.color.userMainGrey) }
    private val textColorDisabled by lazy { resources.getColor(R.color.md_blue_grey_200) }

    /**
     * Each branch makes one layout VISIBLE and sets the other three to GONE. A UIState subclass
     * not matched here leaves the views unchanged.
     */
    override fun renderState(uiState: AddKeyAutoContract.UIState) {
        if (uiState is AddKeyAutoContract.UIState.NotStarted) {
            val button = rootView.findViewById<Button>(R.id.fau_ns_start)
            button.isEnabled = uiState.enabled

            // A non-null message is shown and the label is greyed out. A null message hides the
            // error with INVISIBLE, which keeps its space, and restores the label colour.
            val errorMessage = uiState.errorMessage

            if (errorMessage != null) {
                rootView.findViewById<TextView>(R.id.fau_ns_error).text = errorMessage
                rootView.findViewById<TextView>(R.id.fau_ns_error).visibility = View.VISIBLE

                rootView.findViewById<TextView>(R.id.fau_ns_label).setTextColor(textColorDisabled)
            } else {
                rootView.findViewById<TextView>(R.id.fau_ns_error).visibility = View.INVISIBLE

                rootView.findViewById<TextView>(R.id.fau_ns_label).setTextColor(textColorEnabled)
            }

            rootView.findViewById<LinearLayout>(R.id.fau_not_started_layout).visibility =
                    View.VISIBLE
            rootView.findViewById<ConstraintLayout>(R.id.fau_working_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_error_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_awaiting_layout).visibility = View.GONE

        } else if (uiState is AddKeyAutoContract.UIState.Connecting) {
            // stateId must be SEARCHING or CONNECTING; any other value throws
            // IllegalStateException during rendering.
            rootView.findViewById<TextView>(R.id.fau_w_label).setText(
                when (uiState.stateId) {
                    AddKeyAutoContract.UIState.Connecting.SEARCHING -> R.string.add_k_auto_s3_search_ilock
                    AddKeyAutoContract.UIState.Connecting.CONNECTING -> R.string.add_k_auto_s4_search_ilock
                    else -> throw IllegalStateException("Unknown state")

                }
            )

            rootView.findViewById<LinearLayout>(R.id.fau_not_started_layout).visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.fau_working_layout).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.fau_error_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_awaiting_layout).visibility = View.GONE

        } else if (uiState is AddKeyAutoContract.UIState.Error) {
            rootView.findViewById<TextView>(R.id.fau_e_label).text = uiState.errorMessage

            rootView.findViewById<LinearLayout>(R.id.fau_not_started_layout).visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.fau_working_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_error_layout).visibility =
                    View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.fau_awaiting_layout).visibility = View.GONE

        } else if (uiState is AddKeyAutoContract.UIState.AwaitingCode) {
            // Icon n shows the read drawable once successfulReadsCount reaches n. For example,
            // with a count of 2 the first two icons show as read and the third still shows as
            // waiting; any count of 3 or more marks all three.
            rootView.findViewById<ImageView>(R.id.fau_a_rs_1_icon)
                    .setImageDrawable(
                        if (uiState.successfulReadsCount > 0)
                            icons.keyAutoWaitingReadCodeTestIcon
                        else icons.keyAutoWaitingCodeTestIcon
                    )
            rootView.findViewById<ImageView>(R.id.fau_a_rs_2_icon)
                    .setImageDrawable(
                        if (uiState.successfulReadsCount > 1)
                            icons.keyAutoWaitingReadCodeTestIcon
                        else icons.keyAutoWaitingCodeTestIcon
                    )
            rootView.findViewById<ImageView>(R.id.fau_a_rs_3_icon)
                    .setImageDrawable(
                        if (uiState.successfulReadsCount > 2)
                            icons.keyAutoWaitingReadCodeTestIcon
                        else icons.keyAutoWaitingCodeTestIcon
                    )

            // The edit button appears only once a key exists. INVISIBLE keeps its layout space, so
            // the label does not shift. The click listener is replaced on every render, so it
            // always uses the key from the latest state.
            if (uiState.key == null) {
                rootView.findViewById<Button>(R.id.fau_a_edit).visibility = View.INVISIBLE
            } else {
                rootView.findViewById<Button>(R.id.fau_a_edit).visibility = View.VISIBLE

                rootView.findViewById<Button>(R.id.fau_a_edit).setOnClickListener {
                    val key = uiState.key

                    // This opens key editing for the current key, passing false, the key and
                    // KeyListFragment's simple name. If activity() returns null, the click does
                    // nothing.
                    activity()?.showKeyEditFragment(
                        EditKeyContract.Parameters(
                            false, key, KeyListFragment::class.simpleName!!
                        )
                    )
                }
            }

            rootView.findViewById<TextView>(R.id.fau_a_label).text = uiState.message

            rootView.findViewById<LinearLayout>(R.id.fau_not_started_layout).visibility = View.GONE
            rootView.findViewById<ConstraintLayout>(R.id.fau_working_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_error_layout).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.fau_awaiting_layout).visibility =
                    View.VISIBLE
        }
    }

    private fun onStartClicked() {
        presenter.start()
    }

    /**
     * NotStarted and Error leave at once without calling cancel. Connecting always asks for
     * confirmation. AwaitingCode asks only while there is no key yet; once a key exists, it
     * cancels and leaves without asking.
     */
    override fun onBackPressed() {
        val state = presenter.getState()

        if (state is AddKeyAutoContract.UIState.NotStarted) {
            activity()?.loadScreen(parameters.previousScreen, null)
        } else if (state is AddKeyAutoContract.UIState.Connecting) {
            showExitDialog()
        } else if (state is AddKeyAutoContract.UIState.AwaitingCode) {
            if (state.key == null) showExitDialog()
            else {
                presenter.cancel()
                activity()?.loadScreen(parameters.previousScreen, null)
            }
        } else if (state is AddKeyAutoContract.UIState.Error) {
            activity()?.loadScreen(parameters.previousScreen, null)
        }
    }

    /**
     * If the fragment is detached and activity is null, no dialog is shown and nothing happens.
     */
    private fun showExitDialog() {
        activity?.let { fragmentActivity ->
            with(ActivityExtensions) {
                fragmentActivity.showAlertDialog(
                    strWarning,
                    icons.alertIcon,
                    false,
                    strMessage,
                    R.drawable.ikey_dialog_background,
                    strOk,
                    DialogInterface.OnClickListener { dialog, _ ->
                        presenter.cancel()
                        // OK cancels the presenter before navigating away, then dismisses the
                        // dialog. The Cancel button only dismisses, so the running process keeps
                        // going.
                        activity()?.loadScreen(parameters.previousScreen, null)
                        dialog.dismiss()
                    },
                    null, strCancel,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() })
            }
        }
    }

    override fun removeInternalFragments() {
    }

    /**
     * Empty body: a request to save a file is accepted and has no effect on this screen.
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
    }
}
