/*
 * Lets non-suspend callers emit AdvParams by starting a coroutine in the given scope.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.AdvParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun MainActivity.launchAdvParams(scope: CoroutineScope, params: AdvParams) {
    scope.launch {
        emitAdvParams(params)
    }
}
