/*
 * Observable Boolean flag, initialised to false rather than left unset.
 */
package ru.sylarix.ilock.users.model

import androidx.lifecycle.MutableLiveData

class ILockGettingKeyLiveData : MutableLiveData<Boolean>(false)
