package ru.sylarix.ilock.users

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/**
 * Starts [ILockUserService] again after it was destroyed while the work in background is on.
 */
class ILockBroadcastRestartReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Intent(context, ILockUserService::class.java).also {
            it.action = ILockUserService.Action.RESTART.name
            ContextCompat.startForegroundService(context, it)
        }
    }
}
