/*
 * Defines the contract between the key edit screen and its presenter, plus a Bundle round trip for
 * the screen's arguments: Parameters.toBundle writes three entries and parametersFromBundle reads
 * them back, rebuilding the key from its JSON string.
 */
package ru.sylarix.ilock.users.mvp.database.keys.edit

import android.os.Bundle
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract
import ru.sylarix.ilock.users.sql.KeyModel

class EditKeyContract {

    data class Parameters (val createKey: Boolean, val key: KeyModel, val addKeyParentScreen: String){
        fun toBundle(): Bundle {
            return Bundle().apply {
                putBoolean("createKey", createKey)
                putString("key", key.toJsonString())
                putString("addKeyParentScreen", addKeyParentScreen)
            }
        }
    }

    companion object {
        /**
         * Throws IllegalArgumentException if createKey is absent or either string is null, so the
         * bundle must come from toBundle or hold the same three keys; the key is rebuilt by
         * filling a fresh KeyModel from JSON.
         */
        fun parametersFromBundle(b: Bundle) : Parameters {
            require(b.containsKey("createKey"))
            val createKey = b.getBoolean("createKey")
            val keyJsonString = requireNotNull(b.getString("key"))
            val addKeyParentScreen = requireNotNull(b.getString("addKeyParentScreen"))
            val cKey = KeyModel()
            cKey.fromJsonString(keyJsonString)
            return Parameters(createKey, cKey, addKeyParentScreen)
        }
    }

    interface View : ILockUserContract.View {
        fun getModel(): KeyModel

        fun updateParameters(p: Parameters)

        fun close()
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun insertModel()
        fun updateModel()
        fun deleteModel()
        fun shareModel()
        fun openDoor()
        fun setActive(active: Boolean)
    }
}
