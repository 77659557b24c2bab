/*
 * Launches emitFullAdvParams in the receiver scope, so a plain callback can publish parameters and
 * return at once, ignoring the Job.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.FullAdvParams

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchFullAdvParams(activity: MainActivity, info: FullAdvParams) {
    launch { emitFullAdvParams(activity, info) }
}
