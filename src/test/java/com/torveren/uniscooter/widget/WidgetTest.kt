/*
 * Checks the input filters on real EditText editables, and that MyTextView turns its tag and value
 * sizes from the layout attributes into sp. It runs at xhdpi so that a wrong unit would show.
 */
package com.torveren.uniscooter.widget

import android.text.InputFilter
import android.util.TypedValue
import android.widget.EditText
import android.widget.TextView
import com.torveren.uniscooter.R
import java.util.regex.Pattern
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi") // so that pixels and sp differ
class WidgetTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Text is set before the filter is installed, so only the later edits on the returned Editable
     * go through it.
     */
    private fun field(text: String, filter: InputFilter) = EditText(ctx).apply { setText(text); filters = arrayOf(filter) }.text

    @Test
    fun inputFiltersDropRejectedPastesAndKeepOnePrefix() {
        val digits = field("12", PatternInputFilter(Pattern.compile("[0-9]")))
        // "3a" is refused whole, not cut to "3"; "34" passes.
        digits.insert(2, "3a")
        assertEquals("12", digits.toString())
        digits.insert(2, "34")
        assertEquals("1234", digits.toString())

        val phone = field("+5", StartInputFilter("+"))
        // Deleting the 5 leaves the "+" prefix; inserting into a field that does not start with
        // "+" is refused.
        phone.delete(1, 2)
        assertEquals("+", phone.toString())
        val other = field("x", StartInputFilter("+"))
        other.insert(1, "yz")
        assertEquals("x", other.toString())
    }

    @Test
    fun textSizesFromTheLayoutAreShownInSp() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.tvTextTagSize, "20sp").addAttribute(R.attr.tvTextValueSize, "12sp").build()
        val view = MyTextView(ctx, attrs)
        // At xhdpi the density is 2, so 20 sp is 40 px at the default font scale.
        val px = { sp: Float -> TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, ctx.resources.displayMetrics) }
        assertEquals(px(20f), view.findViewById<TextView>(R.id.item_name).textSize, 0.01f)
        assertEquals(px(12f), view.findViewById<TextView>(R.id.item_value).textSize, 0.01f)
    }
}
