// Stand-in for the radio side of the BLE library: the "air", i.e. the simulated peripherals in
// range (the scooter stand-in's controllers and one device that is no scooter).
package cn.com.heaton.blelibrary.ble

import java.util.UUID
import scooter.Scooters

/**
 * A simulated peripheral. Ble calls it once the radio has carried a request over; it answers by
 * calling reply, which Ble carries back as a notification.
 */
interface Peripheral {
    val name: String
    val address: String
    val rssi: Int

    /** The GATT services found on discovery. */
    val services: List<UUID>

    /** A central has linked to it. */
    fun onConnected() {}

    /** The link is gone. */
    fun onDisconnected() {}

    /** Bytes written to [service]; [reply] sends a notification on the same service. */
    fun onWrite(service: UUID, data: ByteArray, reply: (ByteArray) -> Unit)
}

/**
 * The peripherals in range: every device of the scooter stand-in.
 */
object Air {
    val peripherals: List<Peripheral> get() = Scooters.all

    fun find(address: String): Peripheral? = peripherals.firstOrNull { it.address.equals(address, true) }
}
