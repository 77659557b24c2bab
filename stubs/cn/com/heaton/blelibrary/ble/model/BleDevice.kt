// Stand-in for the BLE library's device model (the library is not served by any registry here):
// a peripheral seen in a scan or linked to, by address.
package cn.com.heaton.blelibrary.ble.model

/**
 * A BLE peripheral: its [address], its advertised [name] and the signal strength of the last
 * advertisement, in dBm.
 */
class BleDevice(val address: String, var name: String = "", var rssi: Int = 0) {
    override fun toString() = "BleDevice($name, $address, $rssi)"
}
