package com.torveren.uniscooter.widget

import android.text.InputFilter
import android.text.Spanned
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils

//EditText start filter
class StartInputFilter(private val startWith: String, private val toast: String = "") : InputFilter {

    override fun filter(
        charSeq: CharSequence?,
        start: Int,
        end: Int,
        span: Spanned?,
        dStart: Int,
        dEnd: Int
    ): CharSequence? {
        if (charSeq == null || span == null) {
            return charSeq
        }

        LogUtils.d(
            "charSeq: $charSeq , start: $start , end: $end , span: $span , dStart: $dStart , dEnd: $dEnd"
        )
        // Deleting from text that equals the prefix puts back the prefix's last character, so the
        // prefix stays whole.
        return if (span.toString() == startWith) {
            /**
             *  "+"
             *  charSeq is ""
             */
            if (charSeq.isEmpty()) {
                if (toast.isNotEmpty()) {
                    ToastUtils.showLong(toast)
                }
                startWith.last().toString()
            } else {
                charSeq
            }
        } else if (span.toString().startsWith(startWith,true)) {
            // dStart is the edit's offset in the current text. Offset 1, while still inside the
            // prefix, gets the prefix's last character instead of the input.
            when (dStart) {
                1 -> {
                    if (startWith.length > 1) startWith.last().toString() else charSeq
                }
                0 -> {
                    // Input at the very start is replaced by the whole prefix
                    startWith
                }
                else -> {
                    // Edits further along pass through unchanged.
                    charSeq
                }
            }
        } else {

            /**
             *  charSeq is "中国"
             */

            if (toast.isNotEmpty()) {
                ToastUtils.showLong(toast)
            }
            /**
             *  charSeq is ""
             *  charSeq is "7"
             */
            ""
        }
    }
}
