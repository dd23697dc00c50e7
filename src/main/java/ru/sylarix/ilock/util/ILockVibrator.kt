/*
 * Gives one-shot vibrations of 100, 500, 1000 and 10000 ms through the system Vibrator service.
 */
package ru.sylarix.ilock.util

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class ILockVibrator(context: Context) {
    private val vibrator: Vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    fun bz() {
        vibrate(100)
    }

    fun bzz() {
        vibrate(500)
    }

    fun bzzz() {
        vibrate(1000)
    }

    fun bZZZZZZZZzZZzzzzZZzZZz111() {
        vibrate(10000)
    }

    @Suppress("DEPRECATION")
    private fun vibrate(ms: Long) {
        // From API 26 a VibrationEffect with the default amplitude is used; older devices fall
        // back to the deprecated vibrate(ms) call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE))
        else
            vibrator.vibrate(ms)
    }
}
