/*
 * Pins text scaling to 1.0 whatever the system font-size setting is, then writes the changed
 * configuration and display metrics back into the context's resources.
 */
package ru.sylarix.ilock.util

import android.content.Context
import android.content.res.Configuration
import android.view.WindowManager

class UIUtils {

    companion object {
        @JvmStatic
        fun adjustFontScale(configuration: Configuration, baseContext: Context) {
            configuration.fontScale = 1.0f
            val resources = baseContext.resources
            val metrics = resources.displayMetrics
            val wm = baseContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.defaultDisplay.getMetrics(metrics)
            // With fontScale at 1.0, scaledDensity equals density, so sp and dp units give the
            // same pixel sizes.
            metrics.scaledDensity = configuration.fontScale * metrics.density
            baseContext.resources.updateConfiguration(configuration, metrics)
        }
    }
}
