// Stand-in for the BubbleSeekBar library (not served by any registry here): a plain SeekBar whose
// integer positions map onto a float range min..max, optionally in section steps, and which reports
// its progress in that range.
package com.xw.repo

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import kotlin.math.roundToInt

/**
 * A seek bar over min..max. The SeekBar's own progress runs 0..ticks, where ticks is the section
 * count when seekStepSection was set (so progress snaps to the sections) and 100 otherwise.
 */
class BubbleSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatSeekBar(context, attrs) {

    /**
     * Receives progress in min..max units.
     */
    interface OnProgressChangedListener {
        /** Every change of progress; fromUser as the SeekBar reports it. */
        fun onProgressChanged(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)

        /** The user released the thumb. */
        fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float)

        /** Follows getProgressOnActionUp once the gesture is over. */
        fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar?, progress: Int, progressFloat: Float, fromUser: Boolean)
    }

    /**
     * Collects a new range; build applies it to the bar.
     */
    class ConfigBuilder internal constructor(private val bar: BubbleSeekBar) {
        private var min = bar.minValue
        private var max = bar.maxValue
        private var sectionCount = bar.sectionCount
        private var stepSection = bar.stepSection

        fun min(min: Float): ConfigBuilder = apply { this.min = min }

        fun max(max: Float): ConfigBuilder = apply { this.max = max }

        /** Number of sections between min and max; at least 1. */
        fun sectionCount(sectionCount: Int): ConfigBuilder =
            apply { this.sectionCount = sectionCount.coerceAtLeast(1) }

        /** Makes the progress snap to the section steps. */
        fun seekStepSection(): ConfigBuilder = apply { stepSection = true }

        /** Applies the range, keeping the current value where it still fits. */
        fun build() {
            bar.applyConfig(min, max, sectionCount, stepSection)
        }
    }

    private var minValue = 0f
    private var maxValue = 100f
    private var sectionCount = 10
    private var stepSection = false
    private val ticks: Int
        get() = if (stepSection) sectionCount else DEFAULT_TICKS

    var onProgressChangedListener: OnProgressChangedListener? = null

    /** A builder preset with the current range. */
    val configBuilder: ConfigBuilder
        get() = ConfigBuilder(this)

    init {
        max = ticks
        setOnSeekBarChangeListener(object : OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val value = valueOf(progress)
                onProgressChangedListener?.onProgressChanged(this@BubbleSeekBar, value.roundToInt(), value, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                val value = valueOf(progress)
                onProgressChangedListener?.getProgressOnActionUp(this@BubbleSeekBar, value.roundToInt(), value)
                onProgressChangedListener?.getProgressOnFinally(this@BubbleSeekBar, value.roundToInt(), value, true)
            }
        })
    }

    /**
     * Sets the progress in min..max units, clamped and snapped to the nearest step.
     */
    fun setProgress(progress: Float) {
        setProgress(tickOf(progress))
    }

    private fun applyConfig(min: Float, max: Float, sectionCount: Int, stepSection: Boolean) {
        val value = valueOf(progress)
        minValue = min
        maxValue = if (max > min) max else min + 1f
        this.sectionCount = sectionCount
        this.stepSection = stepSection
        this.max = ticks
        setProgress(tickOf(value))
    }

    private fun valueOf(tick: Int): Float =
        minValue + (maxValue - minValue) * tick / ticks

    private fun tickOf(value: Float): Int =
        ((value - minValue) / (maxValue - minValue) * ticks).roundToInt().coerceIn(0, ticks)

    private companion object {
        const val DEFAULT_TICKS = 100
    }
}
