/*
 * Small stateless helpers for views and custom drawing: visibility and enabled setters, px, dp and
 * sp conversions based on the display metrics, measure-spec sizing, text height and number
 * formatting.
 */
package com.torveren.library.ext

import android.content.Context
import android.graphics.Paint
import android.util.TypedValue
import android.view.View
import androidx.annotation.ArrayRes
import java.text.DecimalFormat

/**
 *Description: View, size and number-format extensions
 */

/** Shows the view. */
fun View.visible() {
    visibility = View.VISIBLE
}

/** Hides the view but keeps its space in the layout. */
fun View.invisible() {
    visibility = View.INVISIBLE
}

/** Sets whether the view takes clicks and shows its enabled state. */
fun View.enabled(enabled: Boolean) {
    isEnabled = enabled
}

/** The string array resource [id]. */
fun Context.stringArray(@ArrayRes id: Int): Array<String> = resources.getStringArray(id)

/** Converts pixels to sp, rounded to the nearest whole sp. */
fun Context.px2sp(px: Float): Int {
    // scaledDensity is linear; from API 34 large font scales are not, which this ignores.
    @Suppress("DEPRECATION")
    return (px / resources.displayMetrics.scaledDensity + 0.5f).toInt()
}

/** Converts sp to pixels. */
fun sp2px(ctx: Context, sp: Float): Float =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.resources.displayMetrics)

/** Converts dp to pixels, rounded to the nearest whole pixel. */
fun dipToPx(ctx: Context, dip: Float): Int =
    (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.resources.displayMetrics) + 0.5f)
        .toInt()

/**
 * The size a view takes for [measureSpec]: the spec size when EXACTLY, at most the spec size when
 * AT_MOST, otherwise [defaultSize].
 */
fun measureSize(measureSpec: Int, defaultSize: Int): Int {
    val size = View.MeasureSpec.getSize(measureSpec)
    return when (View.MeasureSpec.getMode(measureSpec)) {
        View.MeasureSpec.EXACTLY -> size
        // AT_MOST keeps the default unless the parent offers less; a default of 200 with at most
        // 150 gives 150.
        View.MeasureSpec.AT_MOST -> defaultSize.coerceAtMost(size)
        else -> defaultSize
    }
}

/** The height of one line of text in this paint's font, from ascent to descent. */
fun Paint.measureTextHeight(): Float {
    val metrics = fontMetrics
    // ascent is negative, so descent minus ascent is the full positive height.
    return metrics.descent - metrics.ascent
}

/** A format string for [precision] decimals: "%.1f" for 1, "%.0f" for 0 or less. */
fun precisionFormat(precision: Int): String = "%.${precision.coerceAtLeast(0)}f"

/** Formats [value] with the DecimalFormat [pattern], e.g. "0.0"; the separator follows the locale. */
fun df(value: Number, pattern: String): String = DecimalFormat(pattern).format(value)

/** 1 for true, 0 for false. */
fun Boolean.int_(): Int = if (this) 1 else 0
