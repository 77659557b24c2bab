/*
 * A compound row view that inflates a name label, a value label and an arrow image. It then
 * applies XML attributes for texts, colors, sizes and the arrow drawable and visibility. After
 * construction, the setters replace text or toggle the arrow on those inflated children and call
 * postInvalidate.
 */
package com.torveren.uniscooter.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torveren.library.ext.invisible
import com.torveren.library.ext.px2sp
import com.torveren.library.ext.visible
import com.torveren.uniscooter.R

@SuppressLint("NewApi")
class MyTextView @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(ctx, attrs, defStyleAttr) {

    /**
     * Assigned in init right after inflation, so these views are usable from the constructor
     * onward.
     */
    private lateinit var tvName: TextView
    private lateinit var tvValue: TextView
    private lateinit var ivImage: ImageView
    /**
     * Null when the tvArrow attribute is absent, in which case the layout's own image is kept.
     */
    private var arrow: Drawable? = null

    init {
        LayoutInflater.from(ctx).inflate(R.layout.layout_my_textview, this)
        tvName = findViewById(R.id.item_name)
        tvValue = findViewById(R.id.item_value)
        ivImage = findViewById(R.id.item_arrow)

        // All attributes are read before recycle(), because the TypedArray must not be used after
        // it is recycled.
        ctx.obtainStyledAttributes(attrs, R.styleable.MyTextView).run {

            // Missing text attributes become empty strings, and missing colors default to white.
            val mTextTag = getString(R.styleable.MyTextView_tvTextTag) ?: ""
            val mTextTagColor = getColor(R.styleable.MyTextView_tvTextTagColor, Color.WHITE)
            // The size, in pixels like the inflated fallback, is passed through px2sp, because the
            // textSize setter below takes sp.
            val mTextTagSize =
                ctx.px2sp(getDimension(
                    R.styleable.MyTextView_tvTextTagSize,
                    tvName.textSize,
                ))

            val mTextValue = getString(R.styleable.MyTextView_tvTextValue) ?: ""
            val mTextValueColor = getColor(R.styleable.MyTextView_tvTextValueColor, Color.WHITE)
            val mTextValueSize =
                ctx.px2sp(getDimension(
                    R.styleable.MyTextView_tvTextValueSize,
                    tvValue.textSize,
                ))

            // The arrow is shown unless tvArrowShow is explicitly false.
            val showArrow = getBoolean(R.styleable.MyTextView_tvArrowShow, true)

            arrow = getDrawable(R.styleable.MyTextView_tvArrow)

            recycle()

            tvName.run {
                text = mTextTag
                setTextColor(mTextTagColor)
                textSize = mTextTagSize.toFloat()
            }
            tvValue.run {
                text = mTextValue
                setTextColor(mTextValueColor)
                textSize = mTextValueSize.toFloat()
            }
            // Only replaces the inflated image when a drawable was supplied.
            arrow?.let {
                ivImage.setImageDrawable(it)
            }
            if (showArrow) {
                ivImage.visible()
            } else {
                ivImage.invisible()
            }
        }
    }

    /**
     * The Int overloads take a string resource id, not a number to display.
     */
    fun setName(nameRes: Int) {
        tvName.setText(nameRes)
        postInvalidate()
    }

    fun setName(name: String) {
        tvName.text = name
        postInvalidate()
    }

    fun setValue(valueRes: Int) {
        tvValue.setText(valueRes)
        postInvalidate()
    }

    /**
     * Passing null clears the value text.
     */
    fun setValue(value: String?) {
        tvValue.text = value
        postInvalidate()
    }

    fun showArrow(isShow: Boolean) {
        if (isShow) {
            ivImage.visible()
        } else {
            ivImage.invisible()
        }
        postInvalidate()
    }

}
