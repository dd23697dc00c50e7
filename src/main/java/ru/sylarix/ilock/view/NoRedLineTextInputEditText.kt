package ru.sylarix.ilock.view

import android.content.Context
import android.util.AttributeSet

import com.google.android.material.textfield.TextInputEditText

/**
 * Text input with suggestions turned off, so the spell checker draws no red line under names and
 * search text.
 */
class NoRedLineTextInputEditText : TextInputEditText {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr)

    override fun isSuggestionsEnabled(): Boolean = false
}
