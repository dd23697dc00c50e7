/*
 * Keeps the name of the shown screen in a ViewModel and reports the scanner screen when no name
 * has been set.
 */
package ru.sylarix.ilock.users.mvp.main

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.sylarix.ilock.users.mvp.scanner.ScannerFragment

class ILockUserViewModel : ViewModel() {

    private val currentScreenData = MutableLiveData<String>()

    var currentScreen: String
        get() {
            val value = currentScreenData.value
            if (value != null) {
                return value
            } else {
                // Storing the fallback means later reads take the first branch and return it
                // directly.
                currentScreenData.value = ScannerFragment::class.simpleName
                return ScannerFragment::class.simpleName!!
            }
        }
        set(screenClassName) {
            currentScreenData.value = screenClassName
        }

}
