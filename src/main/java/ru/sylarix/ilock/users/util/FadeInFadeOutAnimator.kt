package ru.sylarix.ilock.users.util

import android.util.Log
import android.view.View

/**
 * Shows and hides a view by fading it in and out. Each call cancels a fade that is still running,
 * so both can be called again and again.
 *
 * @param hideVisibility the visibility of the view once it faded out
 * @param name the animated view's name in the log
 */
class FadeInFadeOutAnimator(
    private val view: View,
    private val hideVisibility: Int = View.INVISIBLE,
    private val name: String
) {

    fun showNotification() {
        view.animate().cancel()
        if (view.visibility == View.VISIBLE && view.alpha == 1f) {
            return
        }
        Log.d(TAG, "Show $name")
        if (view.visibility != View.VISIBLE) {
            view.alpha = 0f
            view.visibility = View.VISIBLE
        }
        view.animate().alpha(1f).setDuration(DURATION_MS).withEndAction(null)
    }

    fun hideNotification() {
        view.animate().cancel()
        if (view.visibility == hideVisibility) {
            return
        }
        Log.d(TAG, "Hide $name")
        view.animate().alpha(0f).setDuration(DURATION_MS).withEndAction { view.visibility = hideVisibility }
    }

    companion object {
        private const val TAG = "FadeInFadeOutAnimator"
        private const val DURATION_MS = 300L
    }
}
