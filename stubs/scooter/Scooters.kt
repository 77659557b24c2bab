// Stand-in for the devices around the phone: four simulated scooter controllers and one Bluetooth
// speaker that advertises and connects but offers no scooter serial service. Ble's Air holds them.
package scooter

import cn.com.heaton.blelibrary.ble.Peripheral
import java.util.UUID

/**
 * The simulated devices in range. Tests reach a scooter with [find], set its rider's speed or any
 * state on it, and put everything back with [reset].
 */
object Scooters {
    val scooters: List<Scooter> = listOf(
        Scooter(
            "hw_ug_7F21", "D0:4A:7F:21:00:01", -58, "HW_UG20", "1.0", "UG20-7F21-0001",
            hasNfc = false, refused = emptySet(), firstFirmware = "1.0.2", firstPassword = "123456",
            firstBattery = 86f, firstOdometer = 123.4f, firstCards = emptyList()
        ),
        Scooter(
            "zyd_S10_0002", "D0:4A:00:00:00:02", -66, "ZYD010_S10", "2.0", "S10-0002-0002",
            hasNfc = false, refused = emptySet(), firstFirmware = "2.1.0", firstPassword = "888888",
            firstBattery = 74f, firstOdometer = 56.7f, firstCards = emptyList()
        ),
        Scooter(
            "L12E_0003", "D0:4A:00:00:00:03", -71, "ZYD012_L12E", "3.0", "L12E-0003-0003",
            hasNfc = true, refused = emptySet(), firstFirmware = "3.0.1", firstPassword = "888888",
            firstBattery = 95f, firstOdometer = 8.9f, firstCards = listOf("04A1B2C3", "04D4E5F6")
        ),
        Scooter(
            "Y11A_0004", "D0:4A:00:00:00:04", -79, "ZYD012_Y11A", "3.1", "Y11A-0004-0004",
            hasNfc = true, refused = setOf(CRUISE, LOCK), firstFirmware = "3.2.0", firstPassword = "888888",
            firstBattery = 60f, firstOdometer = 310.2f, firstCards = listOf("04778899")
        )
    )

    val speaker = Speaker("BT_Speaker_05", "3C:22:5B:00:00:05", -62)

    val all: List<Peripheral> = scooters + speaker

    /** The scooter advertising [name]. */
    fun find(name: String): Scooter = scooters.first { it.name == name }

    /** Puts every scooter back to its first state. */
    fun reset() {
        scooters.forEach { it.reset() }
    }

    private const val CRUISE = 3
    private const val LOCK = 6
}

/** A device that is no scooter controller: battery and device information services only. */
class Speaker(override val name: String, override val address: String, override val rssi: Int) : Peripheral {
    override val services: List<UUID> = listOf(
        UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb"),
        UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb")
    )

    override fun onWrite(service: UUID, data: ByteArray, reply: (ByteArray) -> Unit) {}
}
