/*
 * Declares the add-key screen's view and presenter contract, and the Params that carry the name of
 * the screen to return to. toBundle writes Params into a Bundle and paramsFromBundle reads it
 * back.
 */
package ru.sylarix.ilock.users.mvp.database.keys.add

import android.os.Bundle
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract

class AddKeyContract {

    interface View : ILockUserContract.View {
        fun setAutoOptionActive(active : Boolean)
    }

    interface Presenter : BaseContract.Presenter<View>

    data class Params(
        val previousScreen: String
    ){
        fun toBundle(): Bundle = Bundle().also {
            it.putString(ARG_PREVIOUS_SCREEN, previousScreen)
        }
    }

    companion object {
        private const val ARG_PREVIOUS_SCREEN = "previousScreen"
        fun paramsFromBundle(b: Bundle): Params {
            // Throws IllegalArgumentException when the key is absent, so the EditKeyContract
            // fallback below applies only when the key is present with a null value.
            require(b.containsKey(ARG_PREVIOUS_SCREEN))
            return Params(
                previousScreen = b.getString(ARG_PREVIOUS_SCREEN, EditKeyContract::class.simpleName)
            )
        }
    }

}
