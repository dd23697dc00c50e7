/*
 * Builds and posts the single ongoing notification of the user service. Every Notification passes
 * through build, which first makes sure the channel exists, then copies title, text, ticker and
 * large icon from a ServiceNotificationLiveData.Model. getDefaultNotification returns the idle one
 * for the caller to post. showNotification posts under NOTIFICATION_ID, so each state update
 * replaces the previous text instead of adding a second notification.
 */
package ru.sylarix.ilock.users.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import ru.sylarix.ilock.users.R
import ru.sylarix.ilock.users.model.ServiceNotificationLiveData
import ru.sylarix.ilock.users.mvp.main.ILockUserActivity

/**
 * The notification of [ru.sylarix.ilock.users.ILockUserService]: one channel and one notification
 * (id [NOTIFICATION_ID]), whose text follows the service's state.
 */
class ILockNotificationManager(private val context: Context) {

    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * The idle notification.
     * @param alert whether the notification sounds and shows each time it is posted
     */
    fun getDefaultNotification(alert: Boolean): Notification =
        build(ServiceNotificationLiveData.getDefaultNotification(context), alert)

    fun showNotification(model: ServiceNotificationLiveData.Model) {
        // alert is false here, so setOnlyAlertOnce keeps repeated state updates under the same id
        // from sounding again.
        notificationManager.notify(NOTIFICATION_ID, build(model, false))
    }

    private fun build(model: ServiceNotificationLiveData.Model, alert: Boolean): Notification {
        // This runs on every build, because from API 26 a notification on a channel that was never
        // created is not shown. Creating an already existing CHANNEL_ID again does not reset the
        // importance the user chose.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        val openApp = PendingIntent.getActivity(
            context, 0, Intent(context, ILockUserActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        return NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_data_bluetooth)
            .setContentTitle(model.title)
            .setContentText(model.message)
            .setTicker(model.ticker)
            .setLargeIcon(model.icon)
            .setContentIntent(openApp)
            .setOngoing(true)
            .setOnlyAlertOnce(!alert)
            .build()
    }

    companion object {
        const val NOTIFICATION_ID = 47802
        private const val CHANNEL_ID = "ilock_user_service"
    }
}
