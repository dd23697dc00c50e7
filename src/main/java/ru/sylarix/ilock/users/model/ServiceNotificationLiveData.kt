/*
 * Holds the current notification content as observable data, starting from a default built from
 * app string resources. updateNotification posts a new model, and updateNotificationSetDefault
 * rebuilds that default from the stored context.
 */
package ru.sylarix.ilock.users.model

import android.content.Context
import android.graphics.Bitmap
import androidx.lifecycle.MutableLiveData
import ru.sylarix.ilock.users.R

class ServiceNotificationLiveData(private val context: Context) : MutableLiveData<ServiceNotificationLiveData.Model>(getDefaultNotification(context)) {

    data class Model(
            val title: String,
            val message: String,
            val ticker: String? = null,
            val icon: Bitmap? = null)

    companion object {
        fun getDefaultNotification(context: Context): Model = Model(
                context.getString(R.string.app_name),
                context.getString(R.string.state_idle),
                context.getString(R.string.state_idle)
        )
    }

    fun updateNotification(notification: Model) {
        // postValue lets any thread update; observers see it later on the main thread, and only
        // the last of quick successive posts arrives.
        postValue(notification)
    }

    fun updateNotificationSetDefault() {
        updateNotification(getDefaultNotification(context))
    }
}
