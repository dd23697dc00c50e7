/*
 * Shows a form for one key's name, hex code and active flag, used both to create a key and to edit
 * an existing one. onCreateView reads Parameters from the fragment arguments and fills the fields,
 * onViewCreated attaches the presenter and wires the buttons to it, and the presenter reads the
 * edited values back through getModel. The createKey flag picks which button panel is visible. The
 * code field is attached to the activity's hex keyboard only between onResume and onPause, and
 * back presses go to that keyboard before the screen leaves.
 */
package ru.sylarix.ilock.users.mvp.database.keys.edit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatCheckBox
import java.io.File
import net.talsaren.ikey.hkb.FixedHexInputEditText
import net.talsaren.kab.utility.Hex
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.list.KeyListFragment
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.util.extension.toPrettyString
import ru.sylarix.ilock.view.NoRedLineTextInputEditText

class EditKeyFragment : ILockBaseFragment(), EditKeyContract.View {

    /**
     * Replaceable through updateParameters; getModel writes the form's edits into this object's
     * key in place.
     */
    internal lateinit var parameters: EditKeyContract.Parameters
    private lateinit var rootView: View
    private lateinit var presenter: EditKeyContract.Presenter

    private val strDefaultName by lazy {
        getString(R.string.keys_default_name)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (requireActivity().application as ILockUserApplication).iLockUsrComponent().inject(this)
        // The fragment must be created with arguments built by Parameters.toBundle; missing
        // arguments throw here.
        parameters =
            EditKeyContract.parametersFromBundle(requireNotNull(arguments))
        rootView = inflater.inflate(R.layout.frag_edit_key, container, false)
        setHasOptionsMenu(true)
        rootView.findViewById<NoRedLineTextInputEditText>(R.id.fek_key_name).setText(parameters.key.name)
        rootView.findViewById<FixedHexInputEditText>(R.id.fek_key_code).setText(parameters.key.code.toPrettyString())
        // Compared with true so that a null isActive leaves the box unchecked.
        rootView.findViewById<AppCompatCheckBox>(R.id.fek_default_key).isChecked = parameters.key.isActive == true
        when(parameters.createKey){
            true -> {
                rootView.findViewById<LinearLayout>(R.id.fek_new_key_layout).visibility = View.VISIBLE
                rootView.findViewById<LinearLayout>(R.id.fek_existing_key_layout).visibility = View.GONE
            }
            false -> {
                rootView.findViewById<LinearLayout>(R.id.fek_new_key_layout).visibility = View.GONE
                rootView.findViewById<LinearLayout>(R.id.fek_existing_key_layout).visibility = View.VISIBLE
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the keyboard drives this field only while the
        // screen is resumed.
        activity()?.getHexKB()?.registerInput(rootView.findViewById<FixedHexInputEditText>(R.id.fek_key_code))
    }

    override fun onPause() {
        super.onPause()
        activity()?.getHexKB()?.unregisterInput(rootView.findViewById<FixedHexInputEditText>(R.id.fek_key_code))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is attached here, after onCreateView has set rootView and parameters.
        // Buttons in both panels are wired, even though only one panel is visible.
        presenter = EditKeyPresenter().attach(this)
        rootView.findViewById<Button>(R.id.fek_create_new).setOnClickListener {
            presenter.insertModel()
        }
        rootView.findViewById<Button>(R.id.fek_cancel).setOnClickListener {
            close()
        }
        rootView.findViewById<Button>(R.id.fek_update_key).setOnClickListener {
            presenter.updateModel()
        }
        rootView.findViewById<Button>(R.id.fek_share_key).setOnClickListener {
            presenter.shareModel()
        }
        rootView.findViewById<Button>(R.id.fek_delete_key).setOnClickListener {
            presenter.deleteModel()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This can run before onCreateView has set parameters, hence the check; the saved entries
        // use the same keys as toBundle and carry the current edits from getModel.
        if (::parameters.isInitialized) {
            val cParam = parameters.copy(key = getModel())
            outState.putAll(cParam.toBundle())
        }
    }

    /**
     * Builds the result from the form: a blank name becomes the default name string, a blank code
     * becomes defaultCode, and any other code text is converted by Hex.hexStringToByteArray. It
     * mutates parameters.key and returns that same object, so every caller and later call shares
     * one instance.
     */
    override fun getModel(): KeyModel {
            val nameET = rootView.findViewById<NoRedLineTextInputEditText>(R.id.fek_key_name).text
            val name =
                when (nameET == null ||
                        nameET.isBlank()) {
                    true -> strDefaultName
                    false -> {
                        nameET.toString()
                    }
                }
            val codeET = rootView.findViewById<FixedHexInputEditText>(R.id.fek_key_code).text
            val code = when (codeET == null ||
                    codeET.isBlank()) {
                true -> defaultCode
                false -> {
                    Hex.hexStringToByteArray(codeET.toString())
                }
            }

            val key = parameters.key
            // In create mode, id and creationTimestamp are cleared so the returned key carries no
            // identity from the key passed in.
            if (parameters.createKey) {
                key.id = null
                key.creationTimestamp = null
            }

            key.name = name
            key.code = code

            key.isActive = rootView.findViewById<AppCompatCheckBox>(R.id.fek_default_key).isChecked

            return parameters.key
        }

    override fun updateParameters(p: EditKeyContract.Parameters) {
        parameters = p
    }

    override fun close() {
        // Calls the keyboard's back handler and ignores its result, then onBackPressed checks the
        // keyboard again before leaving the screen.
        activity()?.getHexKB()?.onBackPressed()
        onBackPressed()
    }

    override fun onBackPressed() {
        // An open hex keyboard consumes the back press first
        if(activity()?.getHexKB()?.onBackPressed() == true)
            return
        // Leaving the screen means showing the key-add dialog, with the key list fragment's simple
        // class name as its destination.
        val dest =  KeyListFragment::class.simpleName!!
        val params = AddKeyContract.Params(dest)
        showKeyAddDialogFragment(params)
    }

    override fun removeInternalFragments() {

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
        const val defaultCodeStr = "00 00 00 00 00 00 00 00"
        /**
         * Eight-byte fallback used when the code field is blank; a new ByteArray is already
         * zero-filled.
         */
        val defaultCode: ByteArray = ByteArray(8).apply {
            mapIndexed { i, _ ->
                this[i] = 0
            }
        }
    }
}
