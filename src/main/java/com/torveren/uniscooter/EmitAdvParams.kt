/*
 * Pushes new AdvParams into the model's advParams flow from a suspend context.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.AdvParams

suspend fun MainActivity.emitAdvParams(params: AdvParams) {
    model.advParams.emit(params)
}
