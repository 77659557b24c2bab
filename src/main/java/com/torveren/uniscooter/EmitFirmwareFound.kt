/*
 * Pushes a list of found firmware version strings into the activity model's firmwares stream.
 */
package com.torveren.uniscooter

suspend fun emitFirmwareFound(activity: MainActivity, versions: List<String>) {
    activity.model.firmwares.emit(versions)
}
