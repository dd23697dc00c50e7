/*
 * Base fragment that implements the user contract View by forwarding each call to its hosting
 * ILockUserActivity, so dialogs, navigation, argument handling and the hex keyboard all share the
 * activity's implementation. Forwarding methods cast the host directly, so they require the
 * fragment to be attached to that activity; only activity() and getILockApplication() return null
 * while detached. Subclasses must provide removeInternalFragments.
 */
package ru.sylarix.ilock.users.mvp

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import net.talsaren.ikey.hkb.IKeyHexKeyboard
import ru.sylarix.ilock.users.ILockUserApplication
import ru.sylarix.ilock.users.mvp.database.keys.add.AddKeyContract
import ru.sylarix.ilock.users.mvp.database.keys.auto.AddKeyAutoContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity
import ru.sylarix.ilock.users.mvp.main.ILockUserContract

/**
 * Базовый фрагмент, передающий вызовы View в [ILockUserActivity]
 */
abstract class ILockBaseFragment: Fragment(), ILockUserContract.View {

    /**
     * Null while detached; a host of any other activity type still makes the cast throw.
     */
    @Suppress("UnsafeCast")
    override fun activity(): ILockUserActivity? = activity?.let { it as ILockUserActivity }

    /**
     * Null while detached, otherwise the host's application cast to ILockUserApplication.
     */
    override fun getILockApplication(): ILockUserApplication? = activity?.let { it.application as ILockUserApplication }

    override fun showActionDialog(title: String, msg: String, action: Runnable, icon: Drawable?) = (activity as ILockUserActivity).showActionDialog(title, msg, action, icon)

    override fun showErrorDialog(title: String, msg: String) = (activity as ILockUserActivity).showErrorDialog(title, msg)

    override fun showScannerFragment() = (activity as ILockUserActivity).showScannerFragment()

    override fun showSettingsFragment() = (activity as ILockUserActivity).showSettingsFragment()

    override fun showKeysFragment() = (activity as ILockUserActivity).showKeysFragment()

    override fun showKeyEditFragment(base64Key: String) = (activity as ILockUserActivity).showKeyEditFragment(base64Key)

    override fun showKeyEditFragment(params: EditKeyContract.Parameters) = (activity as ILockUserActivity).showKeyEditFragment(params)

    override fun showKeyAddDialogFragment(params: AddKeyContract.Params) = (activity as ILockUserActivity).showKeyAddDialogFragment(params)

    override fun showKeyAutoFragment(params: AddKeyAutoContract.Params) = (activity as ILockUserActivity).showKeyAutoFragment(params)

    /**
     * The fragment does not handle the bundle itself; the activity's handler receives it.
     */
    override fun onNewArgumentsReceived(args: Bundle) = (activity as ILockUserActivity).onNewArgumentsReceived(args)

    override fun getHexKB(): IKeyHexKeyboard = (activity as ILockUserActivity).getHexKB()

    /**
     * False maps to GONE rather than INVISIBLE, so a hidden view also frees its layout space.
     */
    fun View.show(p: Boolean) {
        visibility = if (p) View.VISIBLE else View.GONE
    }

    /**
     * Удаляет все дочерние фрагменты
     */
    abstract fun removeInternalFragments()
}
