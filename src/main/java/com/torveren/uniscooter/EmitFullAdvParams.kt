/*
 * Publishes full advanced parameters to the model's fullAdvParams stream, suspending until the
 * emit returns.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.FullAdvParams

suspend fun emitFullAdvParams(activity: MainActivity, info: FullAdvParams) {
    activity.model.fullAdvParams.emit(info)
}
