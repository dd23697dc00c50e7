/*
 * Shows the user's keys in a searchable list, where tapping a key asks the presenter to open a
 * door and each row's menu can delete, edit or share that key. The presenter pushes the whole key
 * list through updateItems. That list and the debounced search text are combined, filtered by
 * name, diffed against the adapter and applied on the main thread. The full list in keyModels and
 * the count in overallAmount are shared between the presenter callbacks and that pipeline.
 * onCreateView must run first, because it injects the dependencies and builds the adapters that
 * onViewCreated, the menus and the pipeline use; onViewCreated then attaches the presenter and
 * starts the pipeline before the first load.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.app.adapters.FastScrollIndicatorAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.listeners.OnClickListener

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import java.io.File
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import ru.sylarix.ilock.ldata.ILockConnectionLiveData
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.ILockBaseFragment
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.preference.KeyNameFilterOptionLiveData
import ru.sylarix.ilock.users.sql.KeyModel
import ru.sylarix.ilock.users.util.UserIcons
import ru.sylarix.ilock.util.BleStatusToLocalizedStringHelper
import ru.sylarix.ilock.util.extension.ActivityExtensions.Companion.showAlertDialog
import ru.sylarix.ilock.util.log.ILogger
import ru.sylarix.ilock.view.NoRedLineTextInputEditText

/**
 * Acts as the view side of KeyListContract, so the presenter drives what is shown through the
 * overridden View methods.
 */
class KeyListFragment : ILockBaseFragment(), KeyListContract.View
{
    private lateinit var rootView            : View
    private lateinit var presenter           : KeyListContract.Presenter

    private lateinit var keyItemsAdapter     : ItemAdapter<KeyListItem>
    private lateinit var fastAdapter         : FastAdapter<KeyListItem>

    // Total number of keys, as set by the presenter and moved by one on each add or remove. It
    // decides between the "no keys" panel and the "no visible keys" panel.
    private var overallAmount                = 0

    // The whole key list last given to updateItems; the adapter holds only the keys the filter shows.
    private var keyModels                    = listOf<KeyModel>()

    // Holds the list pipeline. It is disposed in onDestroyView, so no diff reaches views that are
    // gone.
    private lateinit var compositeDisposable : CompositeDisposable

    // Emits the trimmed search text. A list is drawn only once this has emitted at least once, as
    // combineLatest waits for both sources.
    private lateinit var filterObservable    : Observable<String>

    @Inject
    lateinit var usericons                   : UserIcons

    @Inject
    lateinit var keyFilterName               : KeyNameFilterOptionLiveData

    @Inject
    lateinit var l                           : ILogger

    @Inject
    lateinit var bleStatusHelper             : BleStatusToLocalizedStringHelper

    // These strings are resolved on first use through getString, so they can only be read while
    // the fragment is attached.
    private val strCancel : String by lazy {
        getString(R.string.cs_cancel)
    }

    private val strShare : String by lazy {
        getString(R.string.sf_share)
    }

    private val strSave : String by lazy {
        getString(R.string.sf_save)
    }

    private val strSaveOrShareTitle : String by lazy {
        getString(R.string.fkeys_save_title)
    }

    private val strSaveOrShareMessage : String by lazy {
        getString(R.string.fkeys_save_message)
    }

    private val strDelTitle : String by lazy {
        getString(R.string.keys_delete_title)
    }

    private val strDelMessage : String by lazy {
        getString(R.string.keys_delete_message)
    }

    private var hidden = false

    // Receives every full key list from updateItems and feeds the filtering and diff pipeline.
    private val listUpdateSubject : PublishSubject<List<KeyModel>> = PublishSubject.create()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        (requireActivity().application as ILockUserApplication).iLockUsrComponent().inject(this)

        rootView = inflater.inflate(R.layout.frag_keys, container, false)

        // Makes the fragment add its own entries (add, export, import) to the options menu through
        // onCreateOptionsMenu.
        setHasOptionsMenu(true)

        val headerAdapter = FastScrollIndicatorAdapter<KeyListItem>()

        keyItemsAdapter = ItemAdapter.items()

        fastAdapter = FastAdapter.with(keyItemsAdapter)

        // Stable ids let the RecyclerView keep track of rows across diffs.
        fastAdapter.withSelectable(false)
        fastAdapter.setHasStableIds(true)

        // A tap on the row body opens the door for that key. Returning true marks the click as
        // handled.
        fastAdapter.withOnClickListener(object : OnClickListener<KeyListItem>
                                        {
                                            override fun onClick(v: View?, adapter: IAdapter<KeyListItem>?, item: KeyListItem, position: Int): Boolean
                                            {
                                                presenter
                                                    .openDoor(item)

                                                return true
                                            }
                                        })

        // Clicks on the row's action menu area open the popup with delete, edit and share. The
        // hook binds only to KeyListItem view holders.
        fastAdapter.withEventHook(object : ClickEventHook<KeyListItem>()
                                  {
                                      override fun onBind(viewHolder: RecyclerView.ViewHolder): LinearLayout?
                                      {
                                          return if (viewHolder is KeyListItem.ViewHolder) viewHolder.actionMenuLayout else null
                                      }

                                      override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<KeyListItem>, item: KeyListItem)
                                      {
                                          createPopupKeyMenu(item, v, position)
                                      }
                                  })

        // The set-active area calls the presenter only for an inactive key, so tapping a key that
        // is already active does nothing.
        fastAdapter.withEventHook(object : ClickEventHook<KeyListItem>()
                                  {
                                      override fun onBind(viewHolder: RecyclerView.ViewHolder): LinearLayout?
                                      {
                                          return if (viewHolder is KeyListItem.ViewHolder) viewHolder.actionSetActive else null
                                      }

                                      override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<KeyListItem>, item: KeyListItem)
                                      {
                                          if (!item.key.isActive)
                                              presenter.setActive(item, position)
                                      }
                                  })

        rootView
            .findViewById<RecyclerView>(R.id.fkeys_keys_recycler)
            .layoutManager = LinearLayoutManager(context)


        // With no item animator, diff results show up at once and are not animated.
        rootView
            .findViewById<RecyclerView>(R.id.fkeys_keys_recycler).itemAnimator = null

        // The fast-scroll indicator adapter wraps the item adapter, and the wrapper is what the
        // RecyclerView gets.
        rootView
            .findViewById<RecyclerView>(R.id.fkeys_keys_recycler)
            .adapter = headerAdapter.wrap(fastAdapter)

        // No keys are loaded yet at this point, so with overallAmount still 0 the "no keys" panel
        // shows until the first diff arrives.
        showEmptyListWarning(keyItemsAdapter.adapterItemCount, overallAmount)

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        l.i("On view created")

        // The presenter is created here, after the view exists, because it is handed this view on
        // attach.
        presenter = KeyListPresenter().attach(this)

        val searchView = rootView.findViewById<EditText>(R.id.fkeys_search)
        val resetView  = rootView.findViewById<AppCompatImageView>(R.id.fkeys_search_reset)

        filterObservable = createFilterStringObservable(searchView, resetView)

        compositeDisposable = CompositeDisposable()

        // The pipeline is subscribed before loadKeys on purpose, so the first list the presenter
        // pushes goes into a live subject.
        compositeDisposable
            .add(updateUIDisposable())

        rootView.findViewById<AppCompatImageView>(R.id.fkeys_search_reset).setOnClickListener { dismissFilter() }

        presenter.loadKeys()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater)
    {
        inflater.inflate(R.menu.menu_keys, menu)

        menu
            .findItem(R.id.menu_keys_add)
            .icon = usericons.plusActionBarIcon

        super.onCreateOptionsMenu(menu, inflater)
    }

    // Each menu entry returns true to mark it as handled. Unknown ids go to the base class.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId)
        {
            R.id.menu_keys_add     ->
            {
                // The class's simple name goes along as a tag so the add dialog can identify which
                // screen opened it.
                val tag = KeyListFragment::class.java.simpleName

                val parameters = AddKeyContract.Params(tag)

                showKeyAddDialogFragment(parameters)

                true
            }

            R.id.menu_keys_export  -> { presenter.exportKeys(); true }
            R.id.menu_keys_import  -> { presenter.requestImport(); true }

            android.R.id.home         ->
            {
                onBackPressed()

                true
            }

            else                      -> super.onOptionsItemSelected(item)
        }
    }

    // The presenter is subscribed only while the fragment is resumed, and onHiddenChanged also
    // toggles this for a hidden fragment.
    override fun onResume()
    {
        super.onResume()

        subscribe()
    }

    override fun onPause()
    {
        super.onPause()

        unsubscribe()
    }

    override fun onDestroyView()
    {
        super.onDestroyView()

        compositeDisposable.dispose()
    }

    override fun onNewArgumentsReceived(args: Bundle)
    {

    }

    // The back press first goes to getHexKB(). Only when that does not handle it does the scanner
    // fragment come up.
    override fun onBackPressed()
    {
        if (!getHexKB().onBackPressed())
            showScannerFragment()
    }

    private fun subscribe()
    {
        presenter.subscribe()

        // Setting the saved filter text fires the TextWatcher even when the text is the same, so
        // the filter stream emits and a list can be drawn after a resume.
        val searchUI = rootView.findViewById<NoRedLineTextInputEditText>(R.id.fkeys_search)

        searchUI.setText(keyFilterName.value ?: "")
    }

    private fun unsubscribe()
    {
        presenter.unsubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean)
    {
        // Skips repeat notifications, so subscribe and unsubscribe do not run twice for the same
        // state. The field starts as false, as a fragment starts shown and onResume subscribes it.
        if (this.hidden == hidden) return

        this.hidden = hidden

        super.onHiddenChanged(hidden)

        // Hiding stops presenter updates, and showing the fragment again restarts them and
        // restores the saved filter.
        if (this.hidden) unsubscribe() else subscribe()
    }

    private fun createPopupKeyMenu(item: KeyListItem, v: View, position: Int)
    {
        val popup = PopupMenu(requireActivity(), v)

        val inflater = popup.menuInflater

        inflater.inflate(R.menu.menu_keys_actions, popup.menu)

        // Every menu item returns true, so the popup treats each click as handled, including ids
        // it does not know.
        popup
            .setOnMenuItemClickListener { menuItem ->

                                        when (menuItem.itemId)
                                        {
                                            R.id.menu_keys_delete ->
                                            {
                                                // Deletion runs only after the user confirms, and
                                                // only for a key with a non-null id. A key without
                                                // an id is left in the list.
                                                showActionDialog(strDelTitle,
                                                                 strDelMessage,
                                                                 Runnable {

                                                                     item.key.id?.let {

                                                                         presenter
                                                                             .deleteKey(it, position)

                                                                     }

                                                                 })
                                            }

                                            R.id.menu_keys_edit ->
                                            {
                                                // The edit screen gets the row's model cast to
                                                // KeyModel and this class's name as its tag.
                                                val model = item.key as KeyModel
                                                val tag   = KeyListFragment::class.java.simpleName

                                                val parameters = EditKeyContract.Parameters(false, model, tag)

                                                showKeyEditFragment(parameters)
                                            }

                                            R.id.menu_keys_share ->
                                            {
                                                presenter
                                                    .shareKey(item)
                                            }

                                            else -> { }
                                        }

                                        true
                                    }

        popup
            .show()
    }

    override fun setInactiveAllKeyItems()
    {
        // These are the same model objects the current items hold, so isActive is changed in place
        // before the new list is pushed; the keys the filter hides are cleared too.
        val keyItemList = keyModels.toList()

        keyItemList.forEach { it.isActive = false }

        updateItems(keyItemList)
    }

    override fun removeKeyItem(position: Int)
    {
        // The list is rebuilt from all keys, the ones the filter hides included; position indexes
        // the items currently shown and throws if it is out of range.
        val keyItemList = keyModels.toMutableList()

        keyItemList
            .remove(keyItemsAdapter.itemList.items[position].key as KeyModel)

        overallAmount--

        updateItems(keyItemList)
    }

    // Replaces the shown item's model in the full list, so the key keeps its place even when the
    // filter hides other keys. If the shown model is not found, indexOf gives -1 and the
    // assignment throws.
    override fun updateKeyItem(position: Int, keyItem: KeyListItem)
    {
        val keyItemList = keyModels.toMutableList()

        keyItemList[keyItemList.indexOf(keyItemsAdapter.itemList.items[position].key as KeyModel)] = keyItem.key as KeyModel

        updateItems(keyItemList)
    }

    // New keys go to the top of the full list, but a key whose name does not match the current
    // filter stays hidden.
    override fun addKeyItem(keyItem: KeyListItem)
    {
        val keyItemList = keyModels.toMutableList()

        keyItemList
            .add(0, keyItem.key as KeyModel)

        overallAmount++

        updateItems(keyItemList)
    }

    private fun createFilterStringObservable(searchView: EditText, resetView: View) : Observable<String>
    {
        val inputSubject = PublishSubject.create<String>()

        // Each text change emits the trimmed text, or an empty string when only blanks remain. For
        // example, "  ab " emits "ab" and "   " emits "".
        searchView.addTextChangedListener(object: TextWatcher
                                          {
                                              override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                                              }

                                              override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                                                  val filter = searchView.text.toString().trim()

                                                  if (filter.isNullOrBlank() || filter.isEmpty())
                                                      inputSubject.onNext("")
                                                  else
                                                      inputSubject.onNext(filter)
                                              }

                                              // The reset icon follows the raw text, not the
                                              // trimmed filter. So "   " shows the icon while the
                                              // filter is empty.
                                              override fun afterTextChanged(s: Editable?) {
                                                  resetView
                                                      .visibility = if (s.toString().isNotEmpty()) View.VISIBLE else View.GONE
                                              }
                                          })

        // The debounce drops quick keystrokes: typing "a" then "b" within 100 ms gives only "ab".
        // distinctUntilChanged then skips a value equal to the last one, such as "ab " trimming
        // back to "ab".
        return inputSubject
                    .debounce(100, TimeUnit.MILLISECONDS)
                    .distinctUntilChanged()
                    .observeOn(AndroidSchedulers.mainThread())
                    .switchMap { it ->
                                    keyFilterName.value = it

                                    return@switchMap Observable.just(it)
                               }
    }

    // The presenter can use this to act only while the fragment is both visible and resumed.
    override fun resumed(): Boolean
    {
        return !isHidden && isResumed
    }

    private fun dismissFilter()
    {
        // Clearing the text makes the watcher emit "", which shows the full list again and hides
        // the reset icon.
        val searchUI = rootView.findViewById<NoRedLineTextInputEditText>(R.id.fkeys_search)

        searchUI.setText("")
    }

    private fun createKeyListObservable() : Observable<List<KeyModel>>
    {
        // throttleLast keeps only the newest list from each 100 ms window, so several updateItems
        // calls in a row lead to one diff. The subject is subscribed at once, on the caller's
        // thread, so a list loaded right after this is not lost.
        return listUpdateSubject
                    .throttleLast(100, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
    }

    private fun updateUIDisposable(): DisposableObserver<DiffUtil.DiffResult> {
        // A new list or a new filter each recompute the shown items from the latest of both. The
        // work runs on the thread of whichever source emitted last.
        return Observable.combineLatest(listOf(createKeyListObservable(), filterObservable)  ){ arg->
                    Pair(arg[0] as List<*>, arg[1] as String)
                }
                .map { p ->

                    val filteredItems = LinkedList<KeyListItem>()

                    val filter = p.second
                    val items  = p.first

                    for(i in items)
                    {
                        val keyModel = i as KeyModel

                        // An empty filter keeps every key. Otherwise a key stays if its name
                        // contains the filter, ignoring case, so "door" keeps "Front Door". The
                        // order of the full list is kept.
                        if (filter != "")
                            if (!keyModel.name.contains(filter, true)) continue

                        filteredItems
                            .addLast(KeyListItem().withModel(keyModel))
                    }

                    return@map filteredItems
                }
                .flatMap { il -> Observable.fromCallable { FastAdapterDiffUtil.calculateDiff(keyItemsAdapter, il) } }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<DiffUtil.DiffResult>()
                                      {
                                          override fun onNext(t: DiffUtil.DiffResult)
                                          {
                                              // Each step checks isDisposed, so a result that
                                              // arrives after onDestroyView leaves the views
                                              // alone. Clearing the pool stops old view holders
                                              // from being reused for the new items.
                                              if (!isDisposed) rootView.findViewById<RecyclerView>(R.id.fkeys_keys_recycler).recycledViewPool.clear()
                                              if (!isDisposed) FastAdapterDiffUtil.set(keyItemsAdapter, t)
                                              // After the diff is applied, every row is rebound as
                                              // well.
                                              if (!isDisposed) fastAdapter.notifyAdapterDataSetChanged()
                                              // The warning uses the shown count and
                                              // overallAmount. With 5 keys and a filter that
                                              // matches none, visible is 0 and the "no visible
                                              // keys" panel shows.
                                              if (!isDisposed) showEmptyListWarning(keyItemsAdapter.adapterItemCount, overallAmount)
                                          }

                                          // An error ends this Rx stream, so after it is logged no
                                          // later list or filter change reaches the screen.
                                          override fun onError(e: Throwable)
                                          {
                                              l.e("Err on diff update", e)
                                          }

                                          override fun onComplete()
                                          {
                                              l.i("Diff applied")
                                          }
                                      })
    }

    override fun updateItems(keys: List<KeyModel>)
    {
        // The full list is kept before it is pushed, because the add, remove, update and
        // deactivate methods rebuild from keyModels.
        keyModels = keys

        listUpdateSubject.onNext(keys)
    }

    // Only stores the count. The empty warning picks it up on the next applied diff.
    override fun setOverallAmount(overallAmount: Int)
    {
        this.overallAmount = overallAmount
    }

    // overallAmount is checked first, so an empty store always shows "no keys" whatever the
    // filter. "No visible keys" shows only when keys exist but none are shown.
    override fun showEmptyListWarning(visible: Int, overallAmount: Int)
    {
        val recycler   = rootView.findViewById<RecyclerView>(R.id.fkeys_keys_recycler)
        val noKeys     = rootView.findViewById<RelativeLayout>(R.id.fkeys_no_keys)
        val noVisbKeys = rootView.findViewById<RelativeLayout>(R.id.fkeys_no_visible_keys)

        if (overallAmount == 0)
        {
            recycler.visibility = View.GONE
            noKeys.visibility = View.VISIBLE
            noVisbKeys.visibility = View.GONE
        }
        else if (visible == 0)
        {
            recycler.visibility = View.GONE
            noKeys.visibility = View.GONE
            noVisbKeys.visibility = View.VISIBLE
        }
        else
        {
            recycler.visibility = View.VISIBLE
            noKeys.visibility = View.GONE
            noVisbKeys.visibility = View.GONE
        }
    }

    override fun requestActionSaveOrSend(file: File)
    {
       // The dialog cannot be dismissed without a choice: save, cancel or share. Nothing is shown
       // when activity() is null.
       activity()?.showAlertDialog(
               strSaveOrShareTitle,
               usericons.alertIcon,
               false,
               strSaveOrShareMessage,

               R.drawable.ikey_dialog_background,

               strSave,
               DialogInterface.OnClickListener { dialog, _ ->

                   saveFile(file, KeyListContract.FILE_SAVE_REQUEST_CODE, KeyListContract.KEYS_FILE_NAME)

                   dialog.dismiss()
               },

               negativeButton = strCancel,
               negativeAction = DialogInterface.OnClickListener { dialog, _ ->

                   dialog.dismiss()
               },
               neutralButton = strShare,
               neutralAction = DialogInterface.OnClickListener { dialog, _ ->

                   activity?.let {
                       val sendIntent: Intent = Intent().apply {
                           action = Intent.ACTION_SEND
                           flags  = Intent.FLAG_GRANT_READ_URI_PERMISSION
                           type   = "*/*"

                           val uri = FileProvider.getUriForFile(it, ILockUserApplication.FILE_PROVIDER_AUTHORITY, file)

                           // The file name goes along as text beside the attached stream.
                           putExtra(Intent.EXTRA_TEXT, KeyListContract.KEYS_FILE_NAME)
                           putExtra(Intent.EXTRA_STREAM, uri)
                       }

                       it.startActivity(sendIntent)
                   }

                   dialog.dismiss()
               })
    }

    override fun showDeviceStateInfo(iLockData: ILockConnectionLiveData.Model?)
    {

    }

    override fun removeInternalFragments()
    {

    }

    // Forwards to the activity's saveFile with the same arguments. Nothing happens when activity()
    // returns null.
    override fun saveFile(fileToSave: File, requestCode: Int, filename: String?, mimeType: String?, savingInProcessMessage: String?, successfullySavedMessage: String?, failedToSaveMessage: String?, abortedByUserMessage: String?)
    {
        activity()?.let {

            it.saveFile(fileToSave, requestCode, filename, mimeType, savingInProcessMessage, successfullySavedMessage, failedToSaveMessage, abortedByUserMessage)
        }
    }

}
