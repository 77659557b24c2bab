/*
 * Mutable row state that pairs a label value and flags with an optional click listener and an
 * optional switch state-change listener.
 */
package com.torveren.uniscooter.model

import android.view.View
import com.github.iielse.switchbutton.SwitchView

data class ModelParamsSw(
        val nameRes: Int = -1,
        var sw:Boolean = false,
        var isConnected: Boolean = false,
        var onClick: View.OnClickListener? = null,
        var onCheck: SwitchView.OnStateChangedListener? = null
)
