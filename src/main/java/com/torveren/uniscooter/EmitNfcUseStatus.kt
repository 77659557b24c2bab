/*
 * Sends an integer NFC use status result code to the model's nfcUseStatus stream.
 */
package com.torveren.uniscooter

suspend fun emitNfcUseStatus(activity: MainActivity, result: Int) {
    activity.model.nfcUseStatus.emit(result)
}
