/*
 * Saves the last connection and emits the connected flag in two separate, unordered coroutines.
 */
package com.torveren.uniscooter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun MainActivity.launchConnectStatus(scope: CoroutineScope) {
    scope.launch {
        saveLastConnect()
    }
    scope.launch {
        emitConnected()
    }
}
