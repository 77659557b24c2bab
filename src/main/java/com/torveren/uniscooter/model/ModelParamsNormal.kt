/*
 * Mutable data class for a parameter entry. It holds a list of string values, an Int in now, and
 * optional callbacks for clicks and for MaterialDialog item selection, which receive the index and
 * text.
 */
package com.torveren.uniscooter.model

import android.view.View
import androidx.annotation.StringRes
import com.afollestad.materialdialogs.MaterialDialog

data class ModelParamsNormal(
    var name: String = "",
    var now: Int = 0,
    @StringRes val nameRes: Int = -1,
    @StringRes var valueRes: Int = -1,
    var values: MutableList<String> = mutableListOf(),
    var isConnected: Boolean = false,
    var isShowArrow: Boolean = true,
    var onClick: View.OnClickListener? = null,
    var onSelect: ((dialog: MaterialDialog, i: Int, str: CharSequence) -> Unit)? = null
)
