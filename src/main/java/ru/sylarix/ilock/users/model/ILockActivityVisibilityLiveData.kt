/*
 * Observable Boolean holder that starts with false instead of null.
 */
package ru.sylarix.ilock.users.model

import androidx.lifecycle.MutableLiveData

class ILockActivityVisibilityLiveData : MutableLiveData<Boolean>(false)
