/*
 * An InputFilter that tests each inserted character on its own against the pattern and rejects the
 * whole insertion if any character fails, optionally showing a toast.
 */
package com.torveren.uniscooter.widget

import android.text.InputFilter
import android.text.Spanned
import com.blankj.utilcode.util.ToastUtils
import java.util.regex.Pattern

class PatternInputFilter(private val pattern: Pattern, private val toast: String = "") :
    InputFilter {

    override fun filter(
        source: CharSequence?,
        start: Int,
        end: Int,
        dest: Spanned?,
        dstart: Int,
        dend: Int,
    ): CharSequence? {
        source?.let {
            for (i in it.indices) {
                // Each one-character string must match the whole pattern, so a pattern like
                // "\\d{2}" would reject every character.
                if (!it[i].toString().matches(pattern.toRegex())) {
                    if (toast.isNotEmpty()) {
                        ToastUtils.showLong(toast)
                    }
                    // Input with a rejected character is dropped by returning an empty replacement.
                    return ""
                }
            }
        }
        // Returning source accepts the input unchanged; a null source returns null, which also
        // keeps the input.
        return source
    }

}
