package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

/**
 * Stand-in for the Toasty library, which no registry here serves: plain Android toasts, with the one
 * setting the app makes (no queue: a new toast replaces the one on screen).
 */
object Toasty {

    private var lastToast: Toast? = null

    @JvmStatic
    fun normal(context: Context, message: CharSequence, duration: Int): Toast {
        val toast = Toast.makeText(context, message, duration)
        return object : Toast(context) {
            override fun show() {
                if (!Config.allowQueue) {
                    lastToast?.cancel()
                }
                lastToast = toast
                toast.show()
            }
        }
    }

    class Config private constructor() {
        private var allowQueue = Companion.allowQueue

        fun allowQueue(allowQueue: Boolean): Config {
            this.allowQueue = allowQueue
            return this
        }

        fun apply() {
            Companion.allowQueue = allowQueue
        }

        companion object {
            internal var allowQueue = true

            @JvmStatic
            fun getInstance(): Config = Config()
        }
    }
}
