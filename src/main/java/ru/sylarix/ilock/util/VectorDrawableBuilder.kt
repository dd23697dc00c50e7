/*
 * Builds a tinted, square drawable from a resource id. withColor and withDP set the colour and
 * size, which default to black and 48 dp, and each returns the builder for chaining. build then
 * loads, tints and sizes a fresh copy of the icon.
 */
package ru.sylarix.ilock.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import com.mikepenz.iconics.utils.IconicsUtils

class VectorDrawableBuilder(private val resource: Int) {

    private var color: Int    = BLACK
    private var dp   : Int    = 48

    fun withColor(color : Int     ): VectorDrawableBuilder { this.color = color;    return this }
    fun withDP    (dp   : Int     ): VectorDrawableBuilder { this.dp    = dp;       return this }

    fun build(context: Context): Drawable {

        // Mutated, so the tint below stays on this icon and not on every use of the resource.
        var icon: Drawable = AppCompatResources.getDrawable(context, resource)!!.mutate()

        // Before Lollipop the icon is wrapped so that DrawableCompat.setTint can apply the tint to
        // it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            icon = DrawableCompat.wrap(icon).mutate()
        }
        DrawableCompat.setTint(icon, color)
        val convertedDP = IconicsUtils.convertDpToPx(context, dp.toFloat())
        // Bounds are square and in pixels: for example, 48 dp on a screen of density 2.0 gives 96
        // by 96.
        icon.setBounds(0, 0, convertedDP, convertedDP)
        icon.invalidateSelf()
        return icon
    }

    companion object {
        private val BLACK: Int = Color.parseColor("#000000")
    }
}
