// Stand-in for the WaveLoadingView library (not served by any registry here): a text view that
// shows the progress as a percent and fills its background's level.
package me.itangqi.waveloadingview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Progress of the firmware update: shows the percent as text and fills its background's level.
 */
class WaveLoadingView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(ctx, attrs) {

    fun setProgressValue(percent: Int) {
        text = "$percent%"
        // Drawable levels run from 0 to 10000.
        background?.level = percent.coerceIn(0, 100) * 100
    }
}
