/*
 * Starts a coroutine in the receiver scope that hands EscInfo to the activity's emitEscInfo,
 * without waiting for it to finish.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.EscInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchEscInfoChanged(activity: MainActivity, info: EscInfo) {
    launch { activity.emitEscInfo(info) }
}
