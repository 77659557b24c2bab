package com.torveren.uniscooter

suspend fun emitFirmwareFound(activity: MainActivity, latestversion:List<String>) {
    // May suspend the caller until collectors or the flow's buffer accept the list.
    activity.model.firmwares.emit(latestversion)
}
