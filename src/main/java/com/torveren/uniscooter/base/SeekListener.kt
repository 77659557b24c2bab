/*
 * Seek callback with an empty default body, so overriding it is optional.
 */
package com.torveren.uniscooter.base

import com.torveren.uniscooter.model.ModelParamsSb

interface SeekListener {
    fun onChanged(data: ModelParamsSb, progress: Int) {}
}
