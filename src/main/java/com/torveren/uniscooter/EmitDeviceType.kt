/*
 * Publishes the device type string through the model's deviceTypeStr flow.
 */
package com.torveren.uniscooter

suspend fun MainActivity.emitDeviceType(deviceStr: String) {
    model.deviceTypeStr.emit(deviceStr)
}
