// Stand-in for the WheelPicker library (not served by any registry here): an Android NumberPicker
// that shows a list of items and reports the picked index.
package com.aigestudio.wheelpicker

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A wheel over data; positions are indices into data.
 */
class WheelPicker @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NumberPicker(context, attrs) {

    init {
        // A pure wheel: the values cannot be typed in.
        descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        wrapSelectorWheel = false
    }

    /** The items shown, each by its toString; setting it resets the range to 0..size-1. */
    var data: List<*> = emptyList<Any>()
        set(value) {
            field = value
            // The old labels must go before the range shrinks, or NumberPicker indexes past them.
            displayedValues = null
            minValue = 0
            maxValue = (value.size - 1).coerceAtLeast(0)
            displayedValues = if (value.isEmpty()) null else value.map { it.toString() }.toTypedArray()
            wrapSelectorWheel = false
        }

    /** The picked index. */
    val currentItemPosition: Int
        get() = value

    /**
     * Selects the item at position, clamped into the data; the change is not animated.
     */
    @Suppress("UNUSED_PARAMETER")
    fun setSelectedItemPosition(position: Int, animated: Boolean) {
        value = position.coerceIn(minValue, maxValue)
    }
}
