/*
 * Keeps device state in one process-wide instance, reached only through getInstance because the
 * constructor is private. isConnected, advParams and fullAdvParams are state flows that always
 * hold a current value. The other flows are shared flows that emit nothing until their first
 * value. init resets the connection flag, both advanced parameter flows and comStatus. The shared
 * flows keep whatever they last replayed, so a screen opened after a disconnect still sees the old
 * monitor, base parameters and ESC info.
 */
package com.torveren.uniscooter.model

import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.ConnectInfo
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The app's one store of device state: MainActivity emits what Core reports and the fragments
 * collect it. Every flow replays its last value, so a screen opened later still gets it.
 */
class MyViewModel private constructor() {
    companion object {
        /**
         * SYNCHRONIZED makes concurrent first calls share one instance instead of each building
         * its own.
         */
        private val model by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { MyViewModel() }

        fun getInstance(): MyViewModel = model
    }

    enum class ComStatus { Monitor, Params, Firmware }

    /** The device connected last, stored as LastConnect. */
    var lastConnect: ConnectInfo = ConnectInfo()

    /** Which kind of data the device sent last. */
    var comStatus: ComStatus = ComStatus.Monitor

    private val isConnected = MutableStateFlow(false)

    /**
     * Returns the mutable flow itself, so any caller can both read and set the connection state.
     */
    fun isConnected(): MutableStateFlow<Boolean> = isConnected

    val monitor = replayFlow<Monitor>()
    val baseParams = replayFlow<BaseParams>()

    /** Null until the device reports them, and again after a disconnect. */
    val advParams = MutableStateFlow<AdvParams?>(null)
    val fullAdvParams = MutableStateFlow<FullAdvParams?>(null)
    val escInfo = replayFlow<EscInfo>()
    val firmwares = replayFlow<List<String>>()
    val deviceTypeStr = replayFlow<String>()
    val nfcUseStatus = replayFlow<Int>()
    val nfcDeleteChanged = replayFlow<Int>()

    /** Puts the connection state back to its start; called when the device disconnects. */
    fun init() {
        isConnected.value = false
        advParams.value = null
        fullAdvParams.value = null
        comStatus = ComStatus.Monitor
    }

    // Keeps the last value for late collectors and never suspends the emitter.
    private fun <T> replayFlow() =
        MutableSharedFlow<T>(replay = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
}
