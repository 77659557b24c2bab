/*
 * Sends an integer NFC delete result code to the model's nfcDeleteChanged stream.
 */
package com.torveren.uniscooter

suspend fun emitNfcDeleteChanged(activity: MainActivity, result: Int) {
    activity.model.nfcDeleteChanged.emit(result)
}
