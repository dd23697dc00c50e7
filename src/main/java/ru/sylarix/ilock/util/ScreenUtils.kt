/*
 * Converts between dp, px and sp using the context's display metrics, rounding dp and px results
 * to the nearest int.
 */
package ru.sylarix.ilock.util

import android.content.Context
import android.util.TypedValue

import kotlin.math.roundToInt

class ScreenUtils {
    companion object {
        fun dpToPx(ctx: Context, dp: Int): Int {
            val resource = ctx.resources
            // The logical density, not the physical xdpi: at 240 dpi (hdpi), scale is 1.5 and
            // 10 dp becomes 15 px.
            val scale = resource.displayMetrics.density
            return (dp * scale).roundToInt()
        }

        fun pxToDp(ctx: Context, px: Int): Int {
            val resource = ctx.resources
            val scale = resource.displayMetrics.density
            return (px / scale).roundToInt()
        }

        fun spToPx(ctx: Context, sp: Int): Int {
            val resource = ctx.resources
            // The SP unit also scales by the user's font size setting, and toInt truncates the
            // result instead of rounding it.
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp.toFloat(), resource.displayMetrics).toInt()
        }

        fun spToDp(ctx: Context, sp: Int): Int {
            // The conversion goes through pixels, so with density 2.0 and font scale 1.0, 15 sp
            // gives 30 px and then 15 dp; each step rounds on its own.
            return pxToDp(ctx, spToPx(ctx, sp))
        }
    }
}
