/*
 * Renders the keys of a Keyboard and turns presses into key codes. Setting keyboard re-measures
 * and redraws the view. onDraw shifts the canvas by the padding, and onTouchEvent subtracts the
 * same padding, so touch points and key rectangles share one coordinate space. pressedKey carries
 * the key from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, and a code is reported only when the
 * release lands inside that same key.
 */
package com.android.inputmethodservice

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.inputmethodservice.Keyboard
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * Draws the keys of a [Keyboard] (Keyboard/Row/Key XML) with the given [KeyboardViewAttributes] and
 * reports the first code of each key pressed to [onKeyListener]
 */
class KeyboardView(context: Context, private val attrs: KeyboardViewAttributes) : View(context) {

    fun interface OnKeyListener {
        fun onKey(primaryCode: Int)
    }

    var keyboard: Keyboard? = null
        set(value) {
            field = value
            // Both calls are needed: the measured size comes from the keyboard's minWidth and
            // height, and the keys must be drawn again.
            requestLayout()
            invalidate()
        }

    var onKeyListener: OnKeyListener? = null

    private var pressedKey: Keyboard.Key? = null

    private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = attrs.color
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, attrs.labelTextSizeSp,
            context.resources.displayMetrics)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val kb = keyboard
        val width = paddingLeft + paddingRight + (kb?.minWidth ?: 0)
        val height = paddingTop + paddingBottom + (kb?.height ?: 0)
        // The width follows the parent's spec through resolveSize, but the height is always the
        // keyboard height plus padding; with no keyboard only the padding is measured.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), height)
    }

    override fun onDraw(canvas: Canvas) {
        val kb = keyboard ?: return
        val background = attrs.backgroundGradient
        canvas.save()
        canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
        for (key in kb.keys) {
            // One drawable serves every key, so its state and bounds are reset before each draw.
            background.state = key.currentDrawableState
            background.setBounds(key.x, key.y, key.x + key.width, key.y + key.height)
            background.draw(canvas)
            val label = key.label ?: continue
            // Centres the text vertically: ascent is negative, so with height 100, ascent -30 and
            // descent 8 the baseline is key.y + (100 + 30 - 8) / 2 = key.y + 61.
            val baseline = key.y + (key.height - labelPaint.ascent() - labelPaint.descent()) / 2
            canvas.drawText(label.toString(), key.x + key.width / 2f, baseline, labelPaint)
        }
        canvas.restore()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val kb = keyboard ?: return false
        val x = event.x.toInt() - paddingLeft
        val y = event.y.toInt() - paddingTop
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                pressedKey = kb.keys.firstOrNull { it.isInside(x, y) }?.apply { onPressed() }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val key = pressedKey ?: return true
                // A cancel never counts as a hit, and sliding off the key before lifting releases
                // it without reporting a code.
                val inside = event.actionMasked == MotionEvent.ACTION_UP && key.isInside(x, y)
                key.onReleased(inside)
                pressedKey = null
                if (inside) {
                    performClick()
                    onKeyListener?.onKey(key.codes[0])
                }
            }
            else -> return true
        }
        invalidate()
        return true
    }

    override fun performClick(): Boolean = super.performClick()
}
