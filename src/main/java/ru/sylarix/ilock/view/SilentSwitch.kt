/*
 * Adds a way to change the switch's checked state without notifying its listener.
 * setCheckedSilently reads the current listener from CompoundButton's private field by reflection,
 * detaches it, sets the state and reattaches the same listener. A state equal to the current one
 * returns at once. If the field is not found, nothing changes, and any exception is printed.
 */
package ru.sylarix.ilock.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton

import androidx.appcompat.widget.SwitchCompat

/**
 * Switch whose checked state can be set without invoking the listener.
 */
class SilentSwitch : SwitchCompat {

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context!!, attrs, defStyleAttr)

    fun setCheckedSilently(checked: Boolean) {
        try {
            if (checked == isChecked) return
            // the listener field is declared in CompoundButton
            val superclass = javaClass.superclass!!
            // Two levels up from the runtime class is CompoundButton only when the instance is
            // exactly SilentSwitch; a subclass would search the wrong class.
            val superSuperClass = superclass.superclass!!
            val fields = superSuperClass.declaredFields
            for (f in fields) {
                if (f.name.equals("mOnCheckedChangeListener")) {
                    f.isAccessible = true
                    val listener =
                        f.get(this) as CompoundButton.OnCheckedChangeListener?
                    setOnCheckedChangeListener(null)
                    super.setChecked(checked)
                    setOnCheckedChangeListener(listener)
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
