/*
 * Declares the settings screen's MVP pair. The View receives values to display, such as RSSI
 * thresholds, background-work state and orientation. The Presenter is bound to that View through
 * BaseContract; it saves user changes, requests background permissions and converts RSSI values.
 */
package ru.sylarix.ilock.users.mvp.settings

import ru.sylarix.ilock.users.mvp.BaseContract
import ru.sylarix.ilock.users.mvp.main.ILockUserContract

class SettingsContract {

    interface View : ILockUserContract.View {

        fun setShowInfoAboutILock(showInfo : Boolean)

        fun setRSSIValue(rssi : Int)

        fun setAreaRssi(rssi : Int)

        fun setWorkInBackground(work : Boolean)

        fun setBackgroundWarning(visible : Boolean)

        fun setOrientation(orientation : Int)
    }

    interface Presenter : BaseContract.Presenter<View> {

        fun saveRssi(rssi : Int)

        fun saveAreaRssi(areaRssi : Int)

        fun saveShowInfoAboutILock(showInfo : Boolean)

        fun saveWorkInBG(workInBG : Boolean)

        fun setOrientation(value : Int)

        fun requestBgPermissions()

        fun fromPositiveRSSI(value : Int) : Int

        fun fromNegativeRSSI(value : Int) : Int
    }
}
