/*
 * Holds a one-shot flag that starts true; consume returns it, null as false, and resets it.
 */
package ru.sylarix.ilock.users.mvp.database.keys.list

import androidx.lifecycle.MutableLiveData

class KeyListUpdateRequiredLiveData : MutableLiveData<Boolean>(true) {
    fun consume() : Boolean {
        val result = value ?: false
        value = false
        return result
    }

}
