/*
 * Describes the screen that adds a key automatically: its entry parameters, timeouts, UI states
 * and View/Presenter interfaces. The Presenter runs the flow through start and cancel and reports
 * the current UIState, which the View draws through renderState. Each state carries the layout id
 * that should be shown for it.
 */
package ru.sylarix.ilock.users.mvp.database.keys.auto

import android.os.Bundle
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.database.keys.edit.EditKeyContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract
import ru.sylarix.ilock.users.sql.KeyModel

class AddKeyAutoContract {
    companion object {
        const val SEARCH_TIMEOUT = 15_000L
        const val CONNECTION_TIMEOUT = 10_000L

        fun paramsFromBundle(b: Bundle): Params {
            // A bundle without the key fails here with IllegalArgumentException. Because of this
            // check, the EditKeyContract default below is only used when the stored value is null.
            require(b.containsKey("previousScreen"))
            return Params(
                previousScreen = b.getString(
                    "previousScreen",
                    EditKeyContract::class.simpleName
                )
            )
        }
    }

    data class Params(val previousScreen: String) {
        /**
         * Writes under the same key that paramsFromBundle reads, so a Params survives a round trip
         * through a Bundle unchanged.
         */
        fun toBundle(): Bundle {
            val b = Bundle()
            b.putString("previousScreen", previousScreen)
            return b
        }
    }

    sealed class UIState(val activeLayout: Int) {
        data class NotStarted(
            val enabled: Boolean,
            val errorMessage: String? = null
        ) : UIState(R.id.add_key_auto_disabled)

        /**
         * The companion constants give the two stateId values this state uses.
         */
        data class Connecting(val stateId: Int) : UIState(R.id.add_key_auto_connecting) {
            companion object {
                const val SEARCHING = 1
                const val CONNECTING = 2
            }
        }

        data class AwaitingCode(
            val successfulReadsCount: Int,
            val message: String,
            val key: KeyModel?
        ) : UIState(R.id.add_key_auto_waiting) {
            /**
             * Two states are equal when count, message and key match. Two null keys count as
             * equal, and one null key makes them unequal.
             */
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false
                other as AwaitingCode
                if (successfulReadsCount != other.successfulReadsCount) return false
                if (message != other.message) return false
                if (key != null) {
                    if (other.key == null) return false
                    if (key != other.key) return false
                } else if (other.key != null) {
                    return false
                }
                return true
            }

            /**
             * Hashes the same three fields as equals, with a null key adding 0, so equal states
             * always hash alike.
             */
            override fun hashCode(): Int {
                var result = successfulReadsCount
                result = 31 * result + message.hashCode()
                result = 31 * result + (key?.hashCode() ?: 0)
                return result
            }
        }

        data class Error(val errorMessage: String) : UIState(R.id.add_key_auto_error)
    }

    interface View : ILockUserContract.View {
        fun renderState(uiState: UIState)
    }

    interface Presenter : BaseContract.Presenter<View> {
        fun start()
        fun cancel()
        fun getState(): UIState
    }
}
