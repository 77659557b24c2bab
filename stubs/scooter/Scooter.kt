// Stand-in for a scooter's controller (ESC) on the other side of the BLE link: it keeps its state
// and answers Core's frames on the serial service from that state. A write changes the state and
// the answer reports it.
package scooter

import android.os.SystemClock
import cn.com.heaton.blelibrary.ble.Peripheral
import java.io.ByteArrayOutputStream
import java.util.UUID
import java.util.zip.CRC32
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * One simulated controller. Its first state comes from the constructor, and [reset] puts it back.
 * Speeds are in km/h, distances in km, the battery in %.
 *
 * Frames: request `[0xA5, cmd, len, payload..., sum]`, answer `[0x5A, cmd, len, payload..., sum]`,
 * refusal `[0x5A, cmd | 0x80, 1, code, sum]`; sum is the low byte of the sum of all bytes before it.
 */
class Scooter(
    override val name: String,
    override val address: String,
    override val rssi: Int,
    /** ESC model, also the device type. */
    val model: String,
    val hardware: String,
    val uniqueCode: String,
    val hasNfc: Boolean,
    /** BaseParams positions this model refuses. */
    private val refused: Set<Int>,
    private val firstFirmware: String,
    private val firstPassword: String,
    private val firstBattery: Float,
    private val firstOdometer: Float,
    private val firstCards: List<String>
) : Peripheral {
    override val services = listOf(SERIAL_SERVICE)

    var gear = 0
    var headLight = false
    var atmosphereLight = false
    var cruise = false
    var bootMode = false
    var imperial = false
    var lock = false
    var throttleResponse = 5
    var brakeResponse = 5
    var speedLimit = 25
    var password = ""
    var nfcOn = false
    val cards = ArrayList<String>()
    var firmware = ""
    var battery = 0f
    var trip = 0f
    var odometer = 0f

    /** When true, password frames go unanswered. */
    var ignoresPassword = false

    /** The rider's speed; trip, odometer and battery follow it over time. */
    var speed = 0f
        set(value) {
            ride()
            field = value
        }

    private var lastRide = 0L
    private var fwSize = -1
    private var fwCrc = 0L
    private val fwData = ByteArrayOutputStream()

    init {
        reset()
    }

    /** Puts the controller back to its first state. */
    fun reset() {
        gear = 0
        headLight = false
        atmosphereLight = false
        cruise = false
        bootMode = false
        imperial = false
        lock = false
        throttleResponse = 5
        brakeResponse = 5
        speedLimit = 25
        password = firstPassword
        nfcOn = hasNfc
        cards.clear()
        cards.addAll(firstCards)
        firmware = firstFirmware
        battery = firstBattery
        trip = 0f
        odometer = firstOdometer
        ignoresPassword = false
        speed = 0f
        lastRide = SystemClock.uptimeMillis()
        endFirmware()
    }

    override fun onDisconnected() {
        endFirmware()
    }

    override fun onWrite(service: UUID, data: ByteArray, reply: (ByteArray) -> Unit) {
        if (service != SERIAL_SERVICE || data.size < 4 || data[0] != REQUEST_HEAD) return
        val cmd = data[1].toInt() and 0xFF
        val len = data[2].toInt() and 0xFF
        if (data.size != len + 4) return
        val answer = if (data[len + 3] != sum(data, len + 3)) {
            refuse(cmd, ERR_CHECKSUM)
        } else {
            answer(cmd, data.copyOfRange(3, 3 + len)) ?: return
        }
        reply(answer)
    }

    /** The answer to one request, or null to stay silent. */
    private fun answer(cmd: Int, p: ByteArray): ByteArray? = when (cmd) {
        CMD_PASSWORD -> if (ignoresPassword) null else frame(cmd, flag(String(p, Charsets.US_ASCII) == password))
        CMD_CHANGE_PWD -> changePassword(p)
        CMD_MONITOR -> frame(cmd, monitor())
        CMD_GET_BASE -> frame(cmd, base())
        CMD_SET_BASE -> setBase(p)
        CMD_GET_ADV -> frame(cmd, byteArrayOf(throttleResponse.toByte(), brakeResponse.toByte(), speedLimit.toByte()))
        CMD_SET_ADV -> setAdv(p)
        CMD_ESC_INFO -> frame(cmd, strings(model, hardware, firmware, uniqueCode))
        CMD_DEV_TYPE -> frame(cmd, model.toByteArray(Charsets.US_ASCII))
        CMD_NFC_GET, CMD_NFC_SET, CMD_NFC_CLEAR -> nfc(cmd, p)
        CMD_FW_START -> firmwareStart(p)
        CMD_FW_DATA -> firmwareData(p)
        CMD_FW_END -> firmwareEnd()
        else -> refuse(cmd, ERR_UNKNOWN)
    }

    private fun changePassword(p: ByteArray): ByteArray {
        if (p.isEmpty() || p.size < 1 + (p[0].toInt() and 0xFF)) return refuse(CMD_CHANGE_PWD, ERR_VALUE)
        val oldLen = p[0].toInt() and 0xFF
        val old = String(p, 1, oldLen, Charsets.US_ASCII)
        val new = String(p, 1 + oldLen, p.size - 1 - oldLen, Charsets.US_ASCII)
        if (!new.matches(Regex("[0-9]{6}"))) return refuse(CMD_CHANGE_PWD, ERR_VALUE)
        val ok = old == password
        if (ok) password = new
        return frame(CMD_CHANGE_PWD, flag(ok))
    }

    private fun setBase(p: ByteArray): ByteArray {
        if (p.size != 2) return refuse(CMD_SET_BASE, ERR_VALUE)
        val pos = p[0].toInt()
        val value = p[1].toInt() and 0xFF
        if (pos in refused) return refuse(CMD_SET_BASE, ERR_UNSUPPORTED)
        val on = value != 0
        when (pos) {
            // Past sport (2) the gear wraps to eco (0).
            0 -> gear = if (value in 0..2) value else 0
            1 -> headLight = on
            2 -> atmosphereLight = on
            3 -> cruise = on
            4 -> bootMode = on
            5 -> imperial = on
            6 -> {
                ride()
                if (on && speed > 0f) return refuse(CMD_SET_BASE, ERR_RIDING)
                lock = on
            }
            else -> return refuse(CMD_SET_BASE, ERR_VALUE)
        }
        return frame(CMD_SET_BASE, base())
    }

    private fun setAdv(p: ByteArray): ByteArray {
        if (p.size != 2) return refuse(CMD_SET_ADV, ERR_VALUE)
        val pos = p[0].toInt()
        val value = p[1].toInt() and 0xFF
        val range = when (pos) {
            5, 6 -> 1..10
            10 -> 0..100
            else -> return refuse(CMD_SET_ADV, ERR_UNSUPPORTED)
        }
        if (value !in range) return refuse(CMD_SET_ADV, ERR_VALUE)
        when (pos) {
            5 -> throttleResponse = value
            6 -> brakeResponse = value
            10 -> speedLimit = value
        }
        return frame(CMD_SET_ADV, byteArrayOf(pos.toByte(), value.toByte()))
    }

    private fun nfc(cmd: Int, p: ByteArray): ByteArray {
        if (!hasNfc) return refuse(cmd, ERR_UNSUPPORTED)
        when (cmd) {
            CMD_NFC_SET -> {
                if (p.size != 1) return refuse(cmd, ERR_VALUE)
                nfcOn = p[0].toInt() != 0
            }
            CMD_NFC_CLEAR -> {
                cards.clear()
                return frame(cmd, flag(true))
            }
        }
        return frame(cmd, flag(nfcOn))
    }

    private fun firmwareStart(p: ByteArray): ByteArray {
        endFirmware()
        if (p.size != 8) return refuse(CMD_FW_START, ERR_VALUE)
        val size = readInt(p, 0)
        if (size <= 0 || size > MAX_IMAGE) return refuse(CMD_FW_START, ERR_VALUE)
        fwSize = size
        fwCrc = readInt(p, 4).toLong() and 0xFFFFFFFFL
        return frame(CMD_FW_START, flag(true))
    }

    private fun firmwareData(p: ByteArray): ByteArray {
        if (fwSize < 0 || p.size < 4) return refuse(CMD_FW_DATA, ERR_FIRMWARE)
        val offset = readInt(p, 0)
        val n = p.size - 4
        if (offset != fwData.size() || offset + n > fwSize) return refuse(CMD_FW_DATA, ERR_FIRMWARE)
        fwData.write(p, 4, n)
        return frame(CMD_FW_DATA, int(fwData.size()))
    }

    /** Checks size, checksum and header; on success the header's version becomes the firmware. */
    private fun firmwareEnd(): ByteArray {
        val image = fwData.toByteArray()
        val complete = fwSize >= 0 && image.size == fwSize
        val crcOk = CRC32().apply { update(image) }.value == fwCrc
        endFirmware()
        if (!complete || !crcOk) return refuse(CMD_FW_END, ERR_FIRMWARE)
        val head = String(image, 0, minOf(image.size, 64), Charsets.ISO_8859_1).split('|')
        if (head.size < 4 || head[0] != "FW" || head[1] != model || head[2].isEmpty()) {
            return refuse(CMD_FW_END, ERR_FIRMWARE)
        }
        firmware = head[2]
        return frame(CMD_FW_END, flag(true))
    }

    private fun endFirmware() {
        fwSize = -1
        fwCrc = 0L
        fwData.reset()
    }

    /** Moves trip, odometer and battery on by the distance ridden since the last call. */
    private fun ride() {
        val now = SystemClock.uptimeMillis()
        val km = speed * max(0L, now - lastRide) / 3_600_000f
        lastRide = now
        trip += km
        odometer += km
        battery = max(0f, battery - km * BATTERY_PER_KM)
    }

    /**
     * speed, battery, voltage, current, power, ESC and motor temperature, trip, odometer; speed and
     * distances in the units the rider chose (mph and miles when imperial).
     */
    private fun monitor(): ByteArray {
        ride()
        val unit = if (imperial) KM_TO_MILES else 1f
        // A 36 V pack: 33 V empty, 42 V full; a small idle draw, more with speed.
        val voltage = 33f + 9f * battery / 100f
        val current = if (speed > 0f) 1f + speed * 0.5f else 0.2f
        val power = voltage * current
        return short(speed * unit * 10) + byteArrayOf(battery.roundToInt().toByte()) + short(voltage * 10) +
            short(current * 10) + short(power) +
            byteArrayOf((25 + speed / 2).toInt().toByte(), (25 + speed).toInt().toByte()) +
            int((trip * unit * 100).roundToInt()) + int((odometer * unit * 100).roundToInt())
    }

    /** Gear, then the switches as bits 0..5 of one byte. */
    private fun base(): ByteArray {
        val bits = listOf(headLight, atmosphereLight, cruise, bootMode, imperial, lock)
        var flags = 0
        bits.forEachIndexed { i, on -> if (on) flags = flags or (1 shl i) }
        return byteArrayOf(gear.toByte(), flags.toByte())
    }

    companion object {
        /** The serial service every controller offers. */
        val SERIAL_SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

        private const val REQUEST_HEAD = 0xA5.toByte()
        private const val ANSWER_HEAD = 0x5A.toByte()
        private const val ERROR_FLAG = 0x80

        private const val CMD_PASSWORD = 0x01
        private const val CMD_CHANGE_PWD = 0x02
        private const val CMD_MONITOR = 0x10
        private const val CMD_GET_BASE = 0x11
        private const val CMD_SET_BASE = 0x12
        private const val CMD_GET_ADV = 0x13
        private const val CMD_SET_ADV = 0x14
        private const val CMD_ESC_INFO = 0x20
        private const val CMD_DEV_TYPE = 0x21
        private const val CMD_NFC_GET = 0x30
        private const val CMD_NFC_SET = 0x31
        private const val CMD_NFC_CLEAR = 0x32
        private const val CMD_FW_START = 0x40
        private const val CMD_FW_DATA = 0x41
        private const val CMD_FW_END = 0x42

        private const val ERR_CHECKSUM = 1
        private const val ERR_UNKNOWN = 2
        private const val ERR_UNSUPPORTED = 3
        private const val ERR_VALUE = 4
        private const val ERR_RIDING = 5
        private const val ERR_FIRMWARE = 6

        private const val MAX_IMAGE = 1 shl 20
        private const val BATTERY_PER_KM = 0.5f
        private const val KM_TO_MILES = 0.6214f

        private fun sum(data: ByteArray, end: Int): Byte {
            var s = 0
            for (i in 0 until end) s += data[i].toInt() and 0xFF
            return s.toByte()
        }

        private fun frame(cmd: Int, payload: ByteArray): ByteArray {
            val f = byteArrayOf(ANSWER_HEAD, cmd.toByte(), payload.size.toByte()) + payload + 0
            f[f.size - 1] = sum(f, f.size - 1)
            return f
        }

        private fun refuse(cmd: Int, code: Int) = frame(cmd or ERROR_FLAG, byteArrayOf(code.toByte()))

        private fun flag(on: Boolean) = byteArrayOf(if (on) 1 else 0)

        private fun short(v: Float): ByteArray {
            val n = v.toInt().coerceIn(0, 0xFFFF)
            return byteArrayOf((n shr 8).toByte(), n.toByte())
        }

        private fun int(n: Int) = byteArrayOf((n shr 24).toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte())

        private fun readInt(p: ByteArray, at: Int): Int =
            (p[at].toInt() and 0xFF shl 24) or (p[at + 1].toInt() and 0xFF shl 16) or
                (p[at + 2].toInt() and 0xFF shl 8) or (p[at + 3].toInt() and 0xFF)

        /** Each string as its length byte and its ASCII bytes. */
        private fun strings(vararg s: String): ByteArray {
            val out = ByteArrayOutputStream()
            for (v in s) {
                val b = v.toByteArray(Charsets.US_ASCII)
                out.write(b.size)
                out.write(b)
            }
            return out.toByteArray()
        }
    }
}
