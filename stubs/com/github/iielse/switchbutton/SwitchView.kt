// Stand-in for the SwitchButton library's SwitchView (not served by any registry here): a plain
// drawn switch (rounded track, round knob) whose taps go to its click or state listener.
package com.github.iielse.switchbutton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.min

/**
 * A two-state switch. Taps reach the OnClickListener; with an OnStateChangedListener set they ask
 * it to change the state, and with neither they toggle isOpened. A disabled switch ignores taps.
 */
class SwitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /**
     * Asked to change the state when the switch is tapped; it decides whether isOpened changes.
     */
    interface OnStateChangedListener {
        fun toggleToOn(view: SwitchView)
        fun toggleToOff(view: SwitchView)
    }

    /** The shown state; setting it redraws the switch. */
    var isOpened: Boolean = false
        set(value) {
            field = value
            invalidate()
        }

    private var stateListener: OnStateChangedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val track = RectF()

    init {
        isClickable = true
    }

    fun setOnStateChangedListener(listener: OnStateChangedListener?) {
        stateListener = listener
    }

    override fun performClick(): Boolean {
        if (!isEnabled) return false
        val hadClickListener = hasOnClickListeners()
        super.performClick()
        val listener = stateListener
        when {
            listener != null -> if (isOpened) listener.toggleToOff(this) else listener.toggleToOn(this)
            !hadClickListener -> isOpened = !isOpened
        }
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(
            resolveSize((DEFAULT_WIDTH_DP * density).toInt() + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize((DEFAULT_HEIGHT_DP * density).toInt() + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0f || h <= 0f) return
        val alpha = if (isEnabled) 255 else 100
        val radius = min(w, h) / 2f
        track.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, paddingTop + h)

        paint.style = Paint.Style.FILL
        paint.color = if (isOpened) COLOR_OPEN else COLOR_CLOSED
        paint.alpha = alpha
        canvas.drawRoundRect(track, radius, radius, paint)

        val inset = radius * 0.12f
        val knobRadius = radius - inset
        val cx = if (isOpened) track.right - radius else track.left + radius
        val cy = track.centerY()
        paint.color = Color.WHITE
        paint.alpha = alpha
        canvas.drawCircle(cx, cy, knobRadius, paint)
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = inset / 3f
        paint.color = COLOR_KNOB_EDGE
        paint.alpha = alpha
        canvas.drawCircle(cx, cy, knobRadius, paint)
    }

    private companion object {
        const val DEFAULT_WIDTH_DP = 52
        const val DEFAULT_HEIGHT_DP = 30
        const val COLOR_OPEN = 0xFF4CD964.toInt()
        const val COLOR_CLOSED = 0xFFD6D6D6.toInt()
        const val COLOR_KNOB_EDGE = 0xFFBDBDBD.toInt()
    }
}
