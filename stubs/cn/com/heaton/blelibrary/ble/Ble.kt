// Stand-in for the BLE library (not served by any registry here): scan, connect, discover
// services, enable notifications, write and hear notifications, with the simulated peripherals of
// Air on the other side. Every callback comes later than its request (Handler.postDelayed on the
// main looper), as a radio's would.
package cn.com.heaton.blelibrary.ble

import android.bluetooth.BluetoothAdapter
import android.os.Handler
import android.os.Looper
import cn.com.heaton.blelibrary.ble.model.BleDevice
import java.util.UUID

/** Hears advertisements while a scan runs. */
interface BleScanCallback {
    fun onLeScan(device: BleDevice)
}

/** Hears the life of one link. */
interface BleConnectCallback {
    /** The link came up (true) or went down (false). */
    fun onConnectionChanged(device: BleDevice, connected: Boolean)

    /** The radio gave up connecting, e.g. on a malformed address. */
    fun onConnectFailed(device: BleDevice, errorCode: Int)

    /** Service discovery, run by itself once the link is up, found [services]. */
    fun onServicesDiscovered(device: BleDevice, services: List<UUID>)
}

/** Hears the notifications of one service. */
interface BleNotifyCallback {
    fun onNotifySuccess(device: BleDevice)
    fun onChanged(device: BleDevice, data: ByteArray)
}

/**
 * The BLE layer. One scan at a time; one link per address. A connect to an address nobody in
 * range answers stays silent, as a real radio does.
 */
object Ble {
    /** Error code of onConnectFailed: the address is no Bluetooth address. */
    const val ERROR_BAD_ADDRESS = 1

    /** Delay of the first advertisement after startScan, then between two devices. */
    const val ADVERTISE_MS = 50L
    const val ADVERTISE_GAP_MS = 30L
    const val CONNECT_MS = 100L
    const val DISCOVER_MS = 50L
    const val NOTIFY_ENABLE_MS = 30L
    /** Delay of a write reaching the peripheral, and of its answer coming back. */
    const val WRITE_MS = 20L
    const val NOTIFY_MS = 20L
    const val DISCONNECT_MS = 20L

    private class Link(val device: BleDevice, val callback: BleConnectCallback) {
        var peripheral: Peripheral? = null
        val notify = HashMap<UUID, BleNotifyCallback>()
    }

    private val handler = Handler(Looper.getMainLooper())
    private var scan: Any? = null
    private val links = HashMap<String, Link>()

    /** Starts a scan; each peripheral in range advertises once to [callback]. */
    fun startScan(callback: BleScanCallback) {
        val token = Any()
        scan = token
        Air.peripherals.forEachIndexed { i, p ->
            handler.postDelayed({
                if (scan === token) callback.onLeScan(BleDevice(p.address, p.name, p.rssi))
            }, ADVERTISE_MS + i * ADVERTISE_GAP_MS)
        }
    }

    fun stopScan() {
        scan = null
    }

    /** Links to [device]; the answer comes to [callback]. Replaces any link to the same address. */
    fun connect(device: BleDevice, callback: BleConnectCallback) {
        disconnect(device)
        val link = Link(device, callback)
        links[device.address] = link
        if (!BluetoothAdapter.checkBluetoothAddress(device.address)) {
            later(link, CONNECT_MS) {
                links.remove(device.address)
                callback.onConnectFailed(device, ERROR_BAD_ADDRESS)
            }
            return
        }
        val p = Air.find(device.address) ?: return
        later(link, CONNECT_MS) {
            link.peripheral = p
            p.onConnected()
            callback.onConnectionChanged(device, true)
            later(link, DISCOVER_MS) { callback.onServicesDiscovered(device, p.services) }
        }
    }

    /** Drops the link to [device]; if it was up, its callback hears it go down. */
    fun disconnect(device: BleDevice) {
        val link = links.remove(device.address) ?: return
        val p = link.peripheral ?: return
        p.onDisconnected()
        handler.postDelayed({ link.callback.onConnectionChanged(link.device, false) }, DISCONNECT_MS)
    }

    /** Turns on the notifications of [service]; false when there is no such link or service. */
    fun enableNotify(device: BleDevice, service: UUID, callback: BleNotifyCallback): Boolean {
        val link = links[device.address] ?: return false
        if (link.peripheral?.services?.contains(service) != true) return false
        later(link, NOTIFY_ENABLE_MS) {
            link.notify[service] = callback
            callback.onNotifySuccess(link.device)
        }
        return true
    }

    /** Writes [data] to [service]; false when there is no such link or service. */
    fun write(device: BleDevice, service: UUID, data: ByteArray): Boolean {
        val link = links[device.address] ?: return false
        val p = link.peripheral ?: return false
        if (service !in p.services) return false
        val bytes = data.copyOf()
        later(link, WRITE_MS) {
            p.onWrite(service, bytes) { answer ->
                later(link, NOTIFY_MS) { link.notify[service]?.onChanged(link.device, answer.copyOf()) }
            }
        }
        return true
    }

    /** Runs [block] after [delay] if [link] is still the live link to its address. */
    private fun later(link: Link, delay: Long, block: () -> Unit) {
        handler.postDelayed({ if (links[link.device.address] === link) block() }, delay)
    }
}
