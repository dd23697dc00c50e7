/*
 * Makes its window fill the parent's height once created, and its three constructors pass their
 * arguments straight to Dialog.
 */
package ru.sylarix.ilock.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.ViewGroup

class WebDialog : Dialog{
        constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener)
        constructor(context: Context) : super(context)
        constructor(context: Context, themeResId: Int) : super(context, themeResId)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params = window!!.attributes
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        // Writing the attributes back through the window setter is what gets the new height
        // applied.
        window!!.attributes = params
    }
    }
