/*
 * Forwards a Monitor reading to the activity model's monitor stream from a suspending caller.
 */
package com.torveren.uniscooter

import com.torveren.library.bean.Monitor

suspend fun emitMonitorData(activity: MainActivity, monitor: Monitor) {
    activity.model.monitor.emit(monitor)
}
