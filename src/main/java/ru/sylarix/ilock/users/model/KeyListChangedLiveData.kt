package ru.sylarix.ilock.users.model

import androidx.lifecycle.MutableLiveData

/**
 * LiveData для слежения за обновлением ключей
 */
class KeyListChangedLiveData : MutableLiveData<Boolean>() {
    override fun setValue(v: Boolean?) {
        // A repeated null is dropped, so consume() on an empty value wakes no observers.
        if (value == null && v == null) {
            return
        }
        super.setValue(v)
    }

    /**
     * Чистит данные, возвращает текущие значения
     */
    fun consume(): Boolean? {
        // Returns null when nothing is pending. The clearing must run on the main thread.
        return value?.also {
            value = null
        }
    }
}
