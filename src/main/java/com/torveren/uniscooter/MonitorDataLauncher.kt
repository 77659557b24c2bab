/*
 * Launches emitMonitorData in the receiver scope, so a plain callback can publish a Monitor
 * reading and return at once; cancellation follows the scope.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.Monitor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchMonitorData(activity: MainActivity, monitor: Monitor) {
    launch { emitMonitorData(activity, monitor) }
}
