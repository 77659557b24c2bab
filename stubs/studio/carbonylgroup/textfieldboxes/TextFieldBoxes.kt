// Stand-in for the TextFieldBoxes library (not served by any registry here): a FrameLayout around
// one EditText that reports text changes and shows errors through EditText.setError.
package studio.carbonylgroup.textfieldboxes

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Wraps the EditText declared inside it in the layout (the first one found among its children or
 * their descendants).
 */
class TextFieldBoxes @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private var editText: EditText? = null
    private var watcher: SimpleTextChangedWatcher? = null
    private var hasError = false

    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            setError("", false)
            watcher?.onTextChanged(s?.toString() ?: "", hasError)
        }
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        super.addView(child, index, params)
        if (editText == null) child?.let { findEditText(it) }?.let { attach(it) }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (editText == null) findEditText(this)?.let { attach(it) }
    }

    /**
     * Called with the new text after each change, once any shown error was cleared.
     */
    fun setSimpleTextChangeWatcher(watcher: SimpleTextChangedWatcher?) {
        this.watcher = watcher
    }

    /**
     * Shows errorText on the EditText, or clears the error when it is empty; giveFocus moves the
     * focus to the EditText.
     */
    fun setError(errorText: String, giveFocus: Boolean) {
        hasError = errorText.isNotEmpty()
        // The error shows as the EditText's own error popup in this stub, whereas the library
        // writes it as red helper text in a label under the box.
        editText?.error = if (hasError) errorText else null
        if (giveFocus) editText?.requestFocus()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        editText?.isEnabled = enabled
    }

    private fun attach(edit: EditText) {
        editText = edit
        edit.addTextChangedListener(textWatcher)
        if (!isEnabled) edit.isEnabled = false
    }

    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                findEditText(view.getChildAt(i))?.let { return it }
            }
        }
        return null
    }
}
