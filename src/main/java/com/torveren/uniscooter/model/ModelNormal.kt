/*
 * Row data: text fields default to empty, resource ids default to -1, and there is an optional
 * arrow flag and click handler.
 */
package com.torveren.uniscooter.model

import android.view.View
import androidx.annotation.StringRes

class ModelNormal(
    var name: String = "",
    @StringRes var nameRes: Int = -1,
    var value: String = "",
    @StringRes var valueRes: Int = -1,
    var isShowArrow: Boolean = false,
    var onclick: View.OnClickListener? = null
)
