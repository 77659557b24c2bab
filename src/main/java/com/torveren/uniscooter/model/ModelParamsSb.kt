/*
 * Data class for a seek parameter. It holds the current value now with min, max and step, and an
 * optional SeekListener.
 */
package com.torveren.uniscooter.model

import androidx.annotation.StringRes
import com.torveren.uniscooter.base.SeekListener

data class ModelParamsSb(
    @StringRes val nameRes: Int = -1,
    var now: Int = 0,
    var min: Int = 0,
    var max: Int = 0,
    var step: Int = 0,
    var isConnected: Boolean = false,
    var onSeek: SeekListener? = null
)
