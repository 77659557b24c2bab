/*
 * Pushes BaseParams into the model's baseParams flow, suspending as emit requires.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.BaseParams

suspend fun MainActivity.emitBaseParams(params: BaseParams) {
    model.baseParams.emit(params)
}
