/*
 * Draws a text string with an optional image to its right; the image is a square whose side equals
 * the text size. Changing text or drawable resets bounds from the intrinsic size and redraws.
 * Alpha and color filter go only to the paint, so they change the text but not the image.
 */
package com.torveren.uniscooter.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import kotlin.properties.Delegates

// Draws a text prefix followed by an optional image
class PrefixDrawable(
    var paint: Paint,
    private val paddingImage: Int = 5,
    var lineBounds: Int = 0
) : Drawable() {

    var text: String by Delegates.observable("") { _, _, _ ->
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        invalidateSelf()
    }
    var drawable: Drawable? by Delegates.observable<Drawable?>(null) { _, _, _ ->
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        // The baseline sits lineBounds pixels below the clip's top edge.
        canvas.drawText(text, 0f, (canvas.clipBounds.top + lineBounds).toFloat(), paint)
        drawable?.let {
            val textWidth = paint.measureText(text).toInt()
            val imgLeft = textWidth + paddingImage
            // With text width 40, padding 5 and textSize 20, the image bounds are 45..65 by 0..20.
            it.setBounds(
                imgLeft,
                0,
                intrinsicHeight + imgLeft,
                intrinsicHeight
            )
            it.draw(canvas)
        }

    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth(): Int {
        return if (drawable != null) {
            // Matches the layout in draw: text width, then padding, then the square image.
            paint.measureText(text).toInt() + intrinsicHeight + paddingImage
        } else {
            paint.measureText(text).toInt()
        }
    }

    override fun getIntrinsicHeight(): Int {
        return paint.textSize.toInt()
    }
}
