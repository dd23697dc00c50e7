/*
 * Shows the add-key screen with two choices: manual entry opens the key editor with a new key, and
 * automatic entry opens the auto-read screen; both pass this fragment's name as the screen to
 * return to. Injection and argument parsing happen in onCreateView, and the presenter is attached
 * in onViewCreated. The presenter's subscription then follows resume, pause and hidden state. Back
 * navigation loads the screen named in the arguments.
 */
package ru.sylarix.ilock.users.mvp.database.keys.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import java.io.File
import javax.inject.Inject
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.log.ILogger

class AddKeyFragment: ILockBaseFragment(), AddKeyContract.View{

    private lateinit var rootView: View
    private lateinit var presenter: AddKeyContract.Presenter
    @Inject
    lateinit var l: ILogger
    @Inject
    lateinit var icons: UserIcons

    /**
     * Resolved lazily on first use because getString needs the fragment to be attached to a
     * context, which it is not at construction.
     */
    private val strAutoEnabled by lazy { this.getString(R.string.add_key_auto_description) }
    private val strAutoDisabled by lazy { this.getString(R.string.add_key_auto_disabled) }

    // A fragment starts shown, also when restored shown after its activity was recreated.
    private var hidden : Boolean = false


    /**
     * Set in onCreateView from the arguments; onBackPressed reads previousScreen from it.
     */
    private lateinit var parameters: AddKeyContract.Params

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        (requireActivity().application as ILockUserApplication).iLockUsrComponent().inject(this)
        // Fails if the fragment was created without arguments or without the previous-screen key.
        parameters = AddKeyContract.paramsFromBundle(requireNotNull(arguments))

        rootView = inflater.inflate(ru.sylarix.ilock.users.R.layout.frag_add_key_dialog, container, false)

        // Lets onOptionsItemSelected receive the toolbar home item.
        setHasOptionsMenu(true)

        rootView.findViewById<ImageView>(R.id.add_key_manually_image).setImageDrawable(icons.createNewCodeManuallyIcon)
        rootView.findViewById<ImageView>(R.id.add_key_manually_image_array_end).setImageDrawable(icons.addCodeChevronActiveIcon)

        // The auto option starts shown as active; the presenter can switch it later through
        // setAutoOptionActive.
        setAutoOptionActive(true)
        return rootView
    }

    /**
     * Empty: this screen saves no files and has no child fragments to remove.
     */
    override fun saveFile(fileToSave: File, requestCode: Int, filename: String?, mimeType: String?, savingInProcessMessage: String?, successfullySavedMessage: String?, failedToSaveMessage: String?, abortedByUserMessage: String?) {}
    override fun removeInternalFragments() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        l.i("On view created")
        // Attached here, after rootView exists, because onResume subscribes it and the presenter
        // can call back into the view.
        presenter = AddKeyPresenter().attach(this)
        rootView.findViewById<ConstraintLayout>(R.id.add_key_manual_container).setOnClickListener { startManual() }
        rootView.findViewById<ConstraintLayout>(R.id.add_key_auto_container).setOnClickListener {  startAuto() }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow is handled like a back press and reported as consumed.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
    private fun startManual(){
        val key = KeyModel()
        // The new key gets an eight-byte code, no name and active state, and goes to the editor
        // with the first parameter set to true.
        key.code = byteArrayOf(0,0,0,0,0,0,0,0)
        key.name = null
        key.isActive = true
        showKeyEditFragment(EditKeyContract.Parameters(true, key, AddKeyFragment::class.simpleName!!))
    }
    private fun startAuto() {
        // Passes this class's name so the auto screen can return here.
        showKeyAutoFragment(AddKeyAutoContract.Params(AddKeyFragment::class.simpleName!!))
    }

    override fun onResume() {
        super.onResume()
        presenter.subscribe()
    }

    override fun onPause() {
        super.onPause()
        presenter.unsubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // Repeated calls with the same value return early, so hiding twice unsubscribes only once.
        if (this.hidden == hidden)
            return

        this.hidden = hidden
        super.onHiddenChanged(hidden)
        if (hidden) {
            presenter.unsubscribe()
        } else {
            presenter.subscribe()
        }
    }

    /**
     * Swaps the auto option's icon, chevron and description between the active and disabled sets;
     * the manual option's images are set only once, in onCreateView.
     */
    override fun setAutoOptionActive(active: Boolean) {
        if (active) {
            rootView.findViewById<ImageView>(R.id.add_key_auto_image).setImageDrawable(icons.readKeyFromBluetoothActiveIcon)
            rootView.findViewById<ImageView>(R.id.add_key_auto_image_array_end).setImageDrawable(icons.addCodeChevronActiveIcon)
            rootView.findViewById<TextView>(R.id.add_key_auto_label_2).text = strAutoEnabled
        } else {
            rootView.findViewById<ImageView>(R.id.add_key_auto_image).setImageDrawable(icons.readKeyFromBluetoothDisabledIcon)
            rootView.findViewById<ImageView>(R.id.add_key_auto_image_array_end).setImageDrawable(icons.addCodeChevronInactiveIcon)
            rootView.findViewById<TextView>(R.id.add_key_auto_label_2).text = strAutoDisabled
        }
    }

    override fun onBackPressed() {
        // When activity() is null nothing happens; otherwise the screen named in the arguments is
        // loaded with no extra arguments.
        activity()?.loadScreen(parameters.previousScreen, null)
    }

}
