/*
 * Lets non-suspending callers publish firmware versions by launching emitFirmwareFound in the
 * receiver scope, discarding the returned Job.
 */
package com.torveren.uniscooter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun CoroutineScope.launchFirmwareFound(activity: MainActivity, versions: List<String>) {
    launch { emitFirmwareFound(activity, versions) } }
