// Stand-in for the TextFieldBoxes library (not served by any registry here): the watcher that
// TextFieldBoxes calls on every text change.
package studio.carbonylgroup.textfieldboxes

/**
 * Told the new text of a TextFieldBoxes and whether the box is in error.
 */
fun interface SimpleTextChangedWatcher {
    fun onTextChanged(theNewText: String, isError: Boolean)
}
