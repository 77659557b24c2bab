/*
 * Publishes an EscInfo value through the model's escInfo flow as a suspend call.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.EscInfo

suspend fun MainActivity.emitEscInfo(info: EscInfo) {
    model.escInfo.emit(info)
}
