/*
 * Holds the same fields as ModelParamsSw plus infoRes, an extra Int that defaults to -1 like
 * nameRes; both listeners stay null until they are assigned.
 */
package com.torveren.uniscooter.model

import android.view.View
import com.github.iielse.switchbutton.SwitchView

data class ModelParamsSwDetails(
        val nameRes: Int = -1,
        var sw:Boolean = false,
        var infoRes: Int = -1,
        var isConnected: Boolean = false,
        var onClick: View.OnClickListener? = null,
        var onCheck: SwitchView.OnStateChangedListener? = null
)
