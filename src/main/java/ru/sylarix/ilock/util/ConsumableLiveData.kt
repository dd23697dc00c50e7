/*
 * A MutableLiveData whose current value can be read once and then cleared to null.
 */
package ru.sylarix.ilock.util

import androidx.lifecycle.MutableLiveData

open class ConsumableLiveData<T> : MutableLiveData<T> {

    constructor(value: T) : super(value) {
    }

    constructor() : super() {
    }


    fun consume() : T? {
        val v = value
        value = null
        return v
    }

    fun consumeInBackground() : T? {
        val v = value
        // The clear is posted rather than applied at once, so reads made before the post runs
        // still see the old value.
        postValue(null)
        return v
    }
}
