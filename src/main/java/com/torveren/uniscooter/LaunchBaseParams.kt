/*
 * Lets non-suspend callers emit BaseParams by starting a coroutine in the given scope.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.BaseParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun MainActivity.launchBaseParams(scope: CoroutineScope, params: BaseParams) {
    scope.launch {
        emitBaseParams(params)
    }
}
