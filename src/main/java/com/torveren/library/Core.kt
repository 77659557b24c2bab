/*
 * Drives one scooter over BLE as a single shared object: it scans, connects with an optional
 * password check, polls telemetry, sends setting and NFC requests, and streams firmware images
 * taken from the local database. Every public call goes through onMain, so all state changes,
 * timers and listener calls happen on the main looper and need no locking. A connect moves state
 * from IDLE to CONNECTING, then to CONNECTED once notifications are on and the password is
 * accepted; any close returns it to IDLE. send builds request frames, receive checks answers and
 * turns them into listener calls, and requests pairs each answer with the label of what was asked.
 */
package com.torveren.library

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import cn.com.heaton.blelibrary.ble.Ble
import cn.com.heaton.blelibrary.ble.BleConnectCallback
import cn.com.heaton.blelibrary.ble.BleNotifyCallback
import cn.com.heaton.blelibrary.ble.BleScanCallback
import cn.com.heaton.blelibrary.ble.model.BleDevice
import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.ext.getBit
import com.torveren.library.ext.toHexString
import com.torveren.library.help.DBUtils
import com.torveren.library.myenum.ClientMode
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus
import java.util.UUID
import java.util.zip.CRC32

/**
 *Description: The one door to the scooter: scan, connect, poll, set and update over BLE.
 *
 * Calls may come from any thread; the work and every listener call run on the main looper.
 * Frames: request `[0xA5, cmd, len, payload..., sum]`, answer `[0x5A, cmd, len, payload..., sum]`,
 * refusal `[0x5A, cmd | 0x80, 1, code, sum]`; sum is the low byte of the sum of all bytes before it.
 */
class Core private constructor() {
    companion object {
        /**
         * Created on first use under a lock, so every caller shares one handler, one link and one
         * listener.
         */
        val instance: Core by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Core() }
    }

    /**
     * IDLE has no link. CONNECTING lasts from connect until the password answer, or until notify
     * success when there is no check. Only CONNECTED lets the heartbeat run.
     */
    private enum class State { IDLE, CONNECTING, CONNECTED }

    /** Hears the scan, and the link and notifications of one connect; a newer connect makes it stale. */
    private inner class Link(val device: BleDevice) : BleConnectCallback, BleNotifyCallback {
        /**
         * A drop after CONNECTED counts as DISCONNECTED, and a drop while still connecting as
         * CONNECTION_ERROR; the identity check ignores callbacks from a link that connect has
         * replaced.
         */
        override fun onConnectionChanged(device: BleDevice, connected: Boolean) {
            if (link === this && !connected) {
                closeLink(if (state == State.CONNECTED) ConnectStatus.DISCONNECTED else ConnectStatus.CONNECTION_ERROR)
            }
        }

        override fun onConnectFailed(device: BleDevice, errorCode: Int) {
            if (link === this) closeLink(ConnectStatus.CONNECTION_ERROR)
        }

        override fun onServicesDiscovered(device: BleDevice, services: List<UUID>) {
            if (link !== this) return
            // A missing service and a failed notify setup both mean the device is not one this
            // code can talk to.
            if (SERVICE !in services || !Ble.enableNotify(device, SERVICE, this)) {
                closeLink(ConnectStatus.CONNECT_FAIL_TYPE_NOT_DEVICE)
            }
        }

        override fun onNotifySuccess(device: BleDevice) {
            if (link !== this) return
            // Notify success ends the 20-second connect window. With checkPwd, a separate 5-second
            // window waits for the password answer, which receive handles under CMD_PASSWORD.
            handler.removeCallbacks(connectTimeout)
            if (info.checkPwd) {
                handler.postDelayed(pwdTimeout, PWD_TIMEOUT_MS)
                send(CMD_PASSWORD, info.pwd.toByteArray(Charsets.US_ASCII))
            } else {
                onConnected()
            }
        }

        override fun onChanged(device: BleDevice, data: ByteArray) {
            if (link === this) receive(data)
        }
    }

    /**
     * Every timer and every call posted from another thread runs on this handler, so the fields
     * below are only touched from the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var app: Application? = null
    private var dbPath = ""
    private var isDebug = false
    private var clientMode = ClientMode.EasyBle

    /** Hears every result; called on the main thread. */
    var listener: CoreListener = CoreListener()

    /**
     * onLeScan checks this flag, so results that arrive after a stop are not reported.
     */
    private var scanning = false
    private val scanEnd: Runnable = Runnable { stopScan() }
    private val scanCallback = object : BleScanCallback {
        override fun onLeScan(device: BleDevice) {
            if (scanning) listener.onDeviceFound(MyBleDevice(device.name, device.address, device.rssi))
        }
    }

    private var state = State.IDLE
    private var info = ConnectInfo()
    private var link: Link? = null
    /**
     * Each timeout closes the link with its own status; onConnected and closeLink remove both, so
     * a late run cannot close a newer link.
     */
    private val connectTimeout = Runnable { closeLink(ConnectStatus.CONNECTION_TIMEOUT__MORE_20_SECONDS) }
    private val pwdTimeout = Runnable { closeLink(ConnectStatus.PWD_TIMEOUT) }

    /**
     * Cleared while the app is paused, so neither onConnected nor the end of an update restarts
     * polling in the background.
     */
    private var heartbeatAllowed = true
    private var advMode = false
    /**
     * Each beat sends two requests and reposts itself HEARTBEAT_MS later; startHeartbeat removes
     * any pending beat first, so only one loop ever runs.
     */
    private val heartbeat = object : Runnable {
        override fun run() {
            send(if (advMode) CMD_GET_ADV else CMD_MONITOR)
            send(CMD_GET_BASE)
            handler.postDelayed(this, HEARTBEAT_MS)
        }
    }

    /**
     * Holds the requested password until the scooter answers CMD_CHANGE_PWD; only a success copies
     * it into info.
     */
    private var newPwd = ""
    private var escInfo: EscInfo? = null
    /**
     * image is non-null exactly while an update runs, which blocks a second setFirmware and keeps
     * the heartbeat off. percent starts at -1 so the first progress answer is always reported.
     */
    private var image: ByteArray? = null
    private var percent = -1
    private val firmwareTimeout = Runnable { endFirmware(false) }

    /** What each unanswered request asked, by command and in order, to name it in an error. */
    private val requests = HashMap<Int, ArrayDeque<String>>()

    /**
     * Must be called once, from Application.onCreate. [dbPath] is the firmware database;
     * [isDebug] logs every frame.
     */
    fun init(app: Application, dbPath: String, isDebug: Boolean, clientMode: ClientMode) {
        this.app = app
        this.dbPath = dbPath
        this.isDebug = isDebug
        this.clientMode = clientMode
    }

    /** Scans for SCAN_MS: onScanStatusChanged(Scanning), onDeviceFound each, then Stopped. */
    fun startScan() = onMain {
        // Stopping the old scan and its end timer first gives a repeated start a fresh SCAN_MS
        // window.
        Ble.stopScan()
        handler.removeCallbacks(scanEnd)
        scanning = true
        listener.onScanStatusChanged(ScanStatus.Scanning)
        Ble.startScan(scanCallback)
        handler.postDelayed(scanEnd, SCAN_MS)
    }

    /** Ends a running scan at once with onScanStatusChanged(Stopped). */
    fun stopScan() = onMain {
        // The flag makes a second stop, or the scanEnd timer after a manual stop, report Stopped
        // only once.
        if (!scanning) return@onMain
        scanning = false
        handler.removeCallbacks(scanEnd)
        Ble.stopScan()
        listener.onScanStatusChanged(ScanStatus.Stopped)
    }

    /** Connects to [info], first dropping any other link; CONNECTING at once, then the outcome. */
    fun connect(info: ConnectInfo) = onMain {
        // Any existing link or attempt is closed first, so the listener sees DISCONNECTED before
        // CONNECTING.
        if (state != State.IDLE) closeLink(ConnectStatus.DISCONNECTED)
        // A copy is kept, so later changes to the caller's object do not alter the address or
        // password in use.
        this.info = info.copy()
        advMode = false
        escInfo = null
        // Each attempt gets a fresh Link; its callbacks act only while link still points at it.
        val l = Link(BleDevice(info.address, info.name))
        link = l
        state = State.CONNECTING
        listener.onConnectStatusChanged(ConnectStatus.CONNECTING)
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS)
        Ble.connect(l.device, l)
    }

    /** Drops the link; DISCONNECTED at once. */
    fun disconnect() = onMain {
        if (state != State.IDLE) closeLink(ConnectStatus.DISCONNECTED)
    }

    /** Sets base parameter [pos]: 0 gear (wraps past sport); answered by onBaseParamsChanged. */
    fun setBaseParams(pos: Int, value: Int) = onMain {
        // Both values are cut to their low byte; for example, value 300 arrives as 44.
        send(CMD_SET_BASE, byteArrayOf(pos.toByte(), value.toByte()), "setBaseParams($pos, $value)")
    }

    /** Sets switch [pos]: 1 head light, 2 atmosphere light, 3 cruise, 4 boot mode, 5 mph, 6 lock. */
    fun setBaseParams(pos: Int, value: Boolean) = onMain {
        // The label carries the arguments, so a refusal reads like "setBaseParams(6, true)
        // refused: not while riding".
        send(CMD_SET_BASE, byteArrayOf(pos.toByte(), if (value) 1 else 0), "setBaseParams($pos, $value)")
    }

    /** The heartbeat polls the full adv params instead of the monitor until stopGetAdvParams. */
    fun startGetAdvParams() = onMain {
        // Only the switch into adv mode asks at once, so the first answer does not wait up to a
        // second for the next beat.
        if (!advMode && state == State.CONNECTED) send(CMD_GET_ADV)
        advMode = true
    }

    fun stopGetAdvParams() = onMain {
        advMode = false
    }

    /** Sets adv parameter pos 5 throttle, 6 brake response, 10 speed limit; answered by onAdvParamsChanged. */
    fun setAdvParams(params: AdvParams) = onMain {
        // Only a Number in data is sent, cut to one byte; any other type sends 0.
        val value = (params.data as? Number)?.toInt() ?: 0
        send(CMD_SET_ADV, byteArrayOf(params.pos.toByte(), value.toByte()), "setAdvParams(${params.pos}, $value)")
    }

    /** onEscInfoChanged, then onFirmwareFound with the versions the database holds for that model. */
    fun getEscInfo() = onMain {
        send(CMD_ESC_INFO)
    }

    /** Sends firmware [version] of the connected model in chunks; onFirmwareStatusChanged at the end. */
    fun setFirmware(version: String) = onMain {
        val model = escInfo?.model
        // The image is looked up only while connected, after getEscInfo has stored the model, and
        // with no update running; every other case reports failure at once.
        val img = if (state == State.CONNECTED && image == null && model != null) {
            DBUtils.getImage(dbPath, model, version)
        } else {
            null
        }
        if (img == null || img.isEmpty()) {
            listener.onFirmwareStatusChanged(false)
            return@onMain
        }
        image = img
        percent = -1
        // Polling pauses for the whole update so no heartbeat frames mix with the chunk exchange;
        // endFirmware restarts it.
        handler.removeCallbacks(heartbeat)
        val crc = CRC32().apply { update(img) }.value
        // The start payload is 8 bytes: the image size, then its CRC32, each big-endian. A
        // 1000-byte image starts with 00 00 03 E8.
        sendFirmware(CMD_FW_START, int(img.size) + int(crc.toInt()))
    }

    /** onDeviceChanged with the device type. */
    fun getDevType() = onMain {
        send(CMD_DEV_TYPE)
    }

    /** onNFCStateChanged(0 or 1). */
    fun getNFCStatus() = onMain {
        send(CMD_NFC_GET)
    }

    fun setNFCStatus(on: Boolean) = onMain {
        send(CMD_NFC_SET, byteArrayOf(if (on) 1 else 0), "setNFCStatus($on)")
    }

    /** Clears the scooter's card list; onNFCDeleteChanged(1). */
    fun setNFCDelete() = onMain {
        send(CMD_NFC_CLEAR)
    }

    /** The password of this connection; setting it asks the scooter to change it, then onPwdChanged. */
    var blePwd: String
        get() = info.pwd
        set(value) = onMain {
            newPwd = value
            val old = info.pwd.toByteArray(Charsets.US_ASCII)
            // The payload is the old password's length, then the old password, then the new one;
            // old "1234" and new "abcd" give 9 bytes beginning with 04.
            val payload = byteArrayOf(old.size.toByte()) + old + value.toByteArray(Charsets.US_ASCII)
            // Failure is reported at once when not connected or when the write is not accepted;
            // otherwise the scooter's answer decides.
            if (state != State.CONNECTED || !send(CMD_CHANGE_PWD, payload)) listener.onPwdChanged(false)
        }

    /** Stops the heartbeat while the app is in the background. */
    fun app_onPauseCancelsHeartbeat() = onMain {
        heartbeatAllowed = false
        handler.removeCallbacks(heartbeat)
    }

    /** Starts the heartbeat again when the app comes back, if connected. */
    fun app_onRestartResumesHeartbeat() = onMain {
        heartbeatAllowed = true
        startHeartbeat()
    }

    private fun onConnected() {
        // Both connect timers are cleared before the state change, so neither can close a link
        // that was just reported CONNECTED.
        handler.removeCallbacks(connectTimeout)
        handler.removeCallbacks(pwdTimeout)
        state = State.CONNECTED
        listener.onConnectStatusChanged(ConnectStatus.CONNECTED)
        startHeartbeat()
    }

    /** Ends the link and its timers, then reports [status]. */
    private fun closeLink(status: ConnectStatus) {
        handler.removeCallbacks(connectTimeout)
        handler.removeCallbacks(pwdTimeout)
        handler.removeCallbacks(heartbeat)
        link?.let { Ble.disconnect(it.device) }
        link = null
        // state becomes IDLE before endFirmware runs, so its startHeartbeat does not restart
        // polling, and the listener hears onFirmwareStatusChanged(false) before the link status.
        state = State.IDLE
        // Pending labels belong to this link; clearing them stops old requests from naming a later
        // link's refusals.
        requests.clear()
        if (image != null) endFirmware(false)
        listener.onConnectStatusChanged(status)
    }

    private fun startHeartbeat() {
        handler.removeCallbacks(heartbeat)
        // The first beat runs at once rather than after HEARTBEAT_MS, so data arrives right after
        // a connect or resume.
        if (state == State.CONNECTED && heartbeatAllowed && image == null) heartbeat.run()
    }

    /** Writes one request frame; false when there is no link to write to. */
    private fun send(cmd: Int, payload: ByteArray = ByteArray(0), label: String = commandName(cmd)): Boolean {
        // Without a link nothing is queued or written, and the caller gets false.
        val l = link ?: return false
        // The trailing 0 reserves the checksum byte. A monitor request A5 10 00 sums to 0xB5,
        // giving A5 10 00 B5.
        val frame = byteArrayOf(REQUEST_HEAD, cmd.toByte(), payload.size.toByte()) + payload + 0
        frame[frame.size - 1] = sum(frame, frame.size - 1)
        // Labels are queued per command, oldest first, before the write, so receive can take them
        // back in answer order.
        requests.getOrPut(cmd) { ArrayDeque() }.addLast(label)
        if (isDebug) Log.d(TAG, "-> ${hex(frame)}")
        return Ble.write(l.device, SERVICE, frame)
    }

    /** Parses one answer frame and turns it into listener calls. */
    private fun receive(data: ByteArray) {
        if (isDebug) Log.d(TAG, "<- ${hex(data)}")
        // A frame shorter than 4 bytes gets len -1 and is dropped; otherwise the length byte is
        // read unsigned.
        val len = if (data.size >= 4) data[2].toInt() and 0xFF else -1
        // An accepted frame starts with 0x5A, is exactly len + 4 bytes long, and ends with the sum
        // of all earlier bytes; a monitor answer with 19 payload bytes is 23 bytes.
        if (len < 0 || data[0] != ANSWER_HEAD || data.size != len + 4 || data[len + 3] != sum(data, len + 3)) {
            if (isDebug) Log.w(TAG, "bad frame dropped")
            return
        }
        val cmd = data[1].toInt() and 0xFF
        val p = data.copyOfRange(3, 3 + len)
        // Every answer, plain or refused, takes the oldest label of its command with the error bit
        // masked off, keeping the queue in step with the replies.
        val label = requests[cmd and ERROR_FLAG.inv()]?.removeFirstOrNull()
        if (cmd and ERROR_FLAG != 0) {
            // The refusal code is the first payload byte, read signed; an empty payload gives code
            // 0.
            refused(cmd and ERROR_FLAG.inv(), if (p.isEmpty()) 0 else p[0].toInt(), label)
            return
        }
        when (cmd) {
            // A password answer counts only while connecting: a first byte of 1 completes the
            // connect, and anything else closes with PWD_FAILED.
            CMD_PASSWORD -> if (state == State.CONNECTING) {
                if (p.firstOrNull() == 1.toByte()) onConnected() else closeLink(ConnectStatus.PWD_FAILED)
            }
            CMD_CHANGE_PWD -> {
                val ok = p.firstOrNull() == 1.toByte()
                if (ok) info.pwd = newPwd
                listener.onPwdChanged(ok)
            }
            // Needs at least 19 bytes. Two-byte fields are unsigned big-endian, temperatures are
            // signed single bytes, and mileages are four-byte counts in hundredths; speed bytes 00
            // FA give 25.0.
            CMD_MONITOR -> if (p.size >= 19) listener.onMonitorDataChanged(
                Monitor(
                    speed = short(p, 0) / 10f,
                    electricity = (p[2].toInt() and 0xFF).toFloat(),
                    voltage = short(p, 3) / 10f,
                    current = short(p, 5) / 10f,
                    power = short(p, 7).toFloat(),
                    escTemperature = p[9].toInt(),
                    motorTemperature = p[10].toInt(),
                    mileage = int(p, 11) / 100f,
                    totalMileage = int(p, 15) / 100f
                )
            )
            // Get and set answers share one layout: byte 0 is the gear, and byte 1 packs the six
            // switches, read with getBit 0 to 5.
            CMD_GET_BASE, CMD_SET_BASE -> if (p.size >= 2) listener.onBaseParamsChanged(
                BaseParams(
                    gearPosition = p[0].toInt(),
                    headLightSw = p[1].getBit(0) == 1,
                    atmosphereLightSw = p[1].getBit(1) == 1,
                    cruiseControlSw = p[1].getBit(2) == 1,
                    bootMode = p[1].getBit(3) == 1,
                    metricInchSw = p[1].getBit(4) == 1,
                    lockSw = p[1].getBit(5) == 1
                )
            )
            // The two responses are read signed and the third byte, the speed limit, unsigned.
            CMD_GET_ADV -> if (p.size >= 3) listener.onFullAdvParamsChanged(
                FullAdvParams(p[0].toInt(), p[1].toInt(), p[2].toInt() and 0xFF)
            )
            // The echoed value is read unsigned, so the listener gets 0 to 255.
            CMD_SET_ADV -> if (p.size >= 2) listener.onAdvParamsChanged(AdvParams(p[0].toInt(), p[1].toInt() and 0xFF))
            CMD_ESC_INFO -> {
                val s = strings(p)
                // Model, hardware, firmware and unique code must all be present; a shorter answer
                // is ignored, and the kept model is what setFirmware looks up.
                if (s.size < 4) return
                val esc = EscInfo(s[0], s[1], s[2], s[3])
                escInfo = esc
                listener.onEscInfoChanged(esc)
                // The version list comes from the local database for this model, not from the
                // scooter.
                listener.onFirmwareFound(DBUtils.getVersions(dbPath, esc.model))
            }
            CMD_DEV_TYPE -> listener.onDeviceChanged(String(p, Charsets.US_ASCII))
            CMD_NFC_GET, CMD_NFC_SET -> if (p.isNotEmpty()) listener.onNFCStateChanged(p[0].toInt())
            CMD_NFC_CLEAR -> if (p.isNotEmpty()) listener.onNFCDeleteChanged(p[0].toInt())
            // The start answer triggers the first chunk at offset 0; with no update running it is
            // ignored.
            CMD_FW_START -> if (image != null) sendChunk(0)
            // The answer holds the count of bytes received so far, and the next chunk starts
            // there, so the scooter sets the pace; an answer shorter than 4 bytes restarts from 0.
            // For a 1000-byte image, an answer of 128 gives 12%.
            CMD_FW_DATA -> image?.let { img ->
                val done = if (p.size >= 4) int(p, 0) else 0
                val now = done * 100 / img.size
                if (now != percent) {
                    percent = now
                    listener.onFirmwarePercentChanged(now)
                }
                // Once the count reaches the size, the end frame asks the scooter to confirm; a
                // first byte of 1 marks success.
                if (done < img.size) sendChunk(done) else sendFirmware(CMD_FW_END, ByteArray(0))
            }
            CMD_FW_END -> if (image != null) endFirmware(p.firstOrNull() == 1.toByte())
        }
    }

    /** The scooter refused request [cmd], which asked [label], with error [code]. */
    private fun refused(cmd: Int, code: Int, label: String?) {
        // A refused firmware step ends the update with failure, and a refused password during
        // connect closes with PWD_FAILED. Any other refusal goes to onCommandErrorChanged, e.g.
        // "setNFCStatus(true) refused: not supported".
        when (cmd) {
            CMD_PASSWORD -> if (state == State.CONNECTING) closeLink(ConnectStatus.PWD_FAILED)
            CMD_CHANGE_PWD -> listener.onPwdChanged(false)
            CMD_FW_START, CMD_FW_DATA, CMD_FW_END -> if (image != null) endFirmware(false)
            else -> listener.onCommandErrorChanged("${label ?: commandName(cmd)} refused: ${errorName(code)}")
        }
    }

    private fun sendChunk(offset: Int) {
        val img = image ?: return
        // Each chunk is a 4-byte big-endian offset and then up to CHUNK image bytes, so the
        // payload is at most 132 bytes and fits the length byte.
        val end = minOf(img.size, offset + CHUNK)
        sendFirmware(CMD_FW_DATA, int(offset) + img.copyOfRange(offset, end))
    }

    /** Sends one firmware step; no answer within FIRMWARE_STEP_MS fails the update. */
    private fun sendFirmware(cmd: Int, payload: ByteArray) {
        // Each step replaces the previous step's timer, so the update fails only if one answer
        // takes longer than FIRMWARE_STEP_MS; a write that is not accepted fails it at once.
        handler.removeCallbacks(firmwareTimeout)
        if (send(cmd, payload)) handler.postDelayed(firmwareTimeout, FIRMWARE_STEP_MS) else endFirmware(false)
    }

    private fun endFirmware(ok: Boolean) {
        handler.removeCallbacks(firmwareTimeout)
        // image is cleared before the callback, so the listener may start another update from it;
        // the heartbeat resumes only if still connected and not paused.
        image = null
        listener.onFirmwareStatusChanged(ok)
        startHeartbeat()
    }

    /** Runs [block] now when on the main thread, else posts it there. */
    private fun onMain(block: () -> Unit) {
        // On the main thread the block runs inside the call, so listener methods may fire before
        // it returns; calls from other threads run later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) block() else handler.post(block)
    }

    /**
     * Serves as the label when the caller gives none; all three firmware steps share one name.
     */
    private fun commandName(cmd: Int) = when (cmd) {
        CMD_PASSWORD -> "password"
        CMD_CHANGE_PWD -> "change password"
        CMD_MONITOR -> "getMonitor"
        CMD_GET_BASE -> "getBaseParams"
        CMD_SET_BASE -> "setBaseParams"
        CMD_GET_ADV -> "getFullAdvParams"
        CMD_SET_ADV -> "setAdvParams"
        CMD_ESC_INFO -> "getEscInfo"
        CMD_DEV_TYPE -> "getDevType"
        CMD_NFC_GET -> "getNFCStatus"
        CMD_NFC_SET -> "setNFCStatus"
        CMD_NFC_CLEAR -> "setNFCDelete"
        CMD_FW_START, CMD_FW_DATA, CMD_FW_END -> "setFirmware"
        else -> "command 0x${cmd.toByte().toHexString()}"
    }

    /**
     * Codes not listed come out as "error" followed by the number.
     */
    private fun errorName(code: Int) = when (code) {
        ERR_CHECKSUM -> "bad checksum"
        ERR_UNKNOWN -> "unknown command"
        ERR_UNSUPPORTED -> "not supported"
        ERR_VALUE -> "value out of range"
        ERR_RIDING -> "not while riding"
        ERR_FIRMWARE -> "firmware refused"
        else -> "error $code"
    }
}

private const val TAG = "Core"

/** The scooter's serial service, for both writes and notifications. */
private val SERVICE: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

/**
 * Times in milliseconds: scan length, poll period, password wait, whole connect wait, and wait per
 * firmware step.
 */
private const val SCAN_MS = 3_000L
private const val HEARTBEAT_MS = 1_000L
private const val PWD_TIMEOUT_MS = 5_000L
private const val CONNECT_TIMEOUT_MS = 20_000L
private const val FIRMWARE_STEP_MS = 5_000L
/**
 * Image bytes per FW_DATA frame.
 */
private const val CHUNK = 128

private const val REQUEST_HEAD = 0xA5.toByte()
private const val ANSWER_HEAD = 0x5A.toByte()
/**
 * A refusal echoes the command with this bit set.
 */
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

/**
 * Codes taken from the first payload byte of a refusal and turned into text by errorName.
 */
private const val ERR_CHECKSUM = 1
private const val ERR_UNKNOWN = 2
private const val ERR_UNSUPPORTED = 3
private const val ERR_VALUE = 4
private const val ERR_RIDING = 5
private const val ERR_FIRMWARE = 6

/** The low byte of the sum of data[0 until end]. */
private fun sum(data: ByteArray, end: Int): Byte {
    var s = 0
    // Bytes are added unsigned and only the low 8 bits are kept; 0xA5 + 0x5B = 0x100 gives 0x00.
    for (i in 0 until end) s += data[i].toInt() and 0xFF
    return s.toByte()
}

private fun hex(data: ByteArray) = data.joinToString(" ") { it.toHexString() }

/**
 * Big-endian: 1000 becomes 00 00 03 E8, and int(p, at) reads it back.
 */
private fun int(n: Int) = byteArrayOf((n shr 24).toByte(), (n shr 16).toByte(), (n shr 8).toByte(), n.toByte())

private fun int(p: ByteArray, at: Int): Int =
    (p[at].toInt() and 0xFF shl 24) or (p[at + 1].toInt() and 0xFF shl 16) or
        (p[at + 2].toInt() and 0xFF shl 8) or (p[at + 3].toInt() and 0xFF)

/**
 * Unsigned big-endian, 0 to 65535.
 */
private fun short(p: ByteArray, at: Int): Int = (p[at].toInt() and 0xFF shl 8) or (p[at + 1].toInt() and 0xFF)

/** Length-prefixed ASCII strings, one after another. */
private fun strings(p: ByteArray): List<String> {
    val out = ArrayList<String>()
    var i = 0
    while (i < p.size) {
        val n = p[i].toInt() and 0xFF
        // A length that runs past the end stops parsing and drops that entry; 03 61 62 63 05 78
        // gives only "abc".
        if (i + 1 + n > p.size) break
        out += String(p, i + 1, n, Charsets.US_ASCII)
        i += 1 + n
    }
    return out
}
