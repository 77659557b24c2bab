/*
 * Name, address and signal strength of one scan result.
 */
package com.torveren.library.bean

data class MyBleDevice(var name: String = "", var address: String = "", var rssi: Int = 0)
