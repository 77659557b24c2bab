/*
 * Gathers every result Core reports into one open class with empty defaults, so an app overrides
 * only what it needs and assigns the object to Core.listener. Boolean results report whether the
 * request succeeded.
 */
package com.torveren.library

import com.torveren.library.bean.AdvParams
import com.torveren.library.bean.BaseParams
import com.torveren.library.bean.EscInfo
import com.torveren.library.bean.FullAdvParams
import com.torveren.library.bean.Monitor
import com.torveren.library.bean.MyBleDevice
import com.torveren.library.myenum.ConnectStatus
import com.torveren.library.myenum.ScanStatus

/**
 * What Core reports, always on the main thread. Every method does nothing until overridden.
 */
open class CoreListener {
    open fun onScanStatusChanged(status: ScanStatus) {}
    open fun onConnectStatusChanged(status: ConnectStatus) {}
    open fun onDeviceFound(result: MyBleDevice) {}
    open fun onMonitorDataChanged(data: Monitor) {}
    open fun onBaseParamsChanged(data: BaseParams) {}
    open fun onAdvParamsChanged(data: AdvParams) {}
    open fun onFullAdvParamsChanged(data: FullAdvParams) {}
    open fun onEscInfoChanged(result: EscInfo) {}
    open fun onFirmwareFound(result: List<String>) {}
    open fun onNameChanged(result: Boolean) {}
    open fun onPwdChanged(result: Boolean) {}
    open fun onFirmwareStatusChanged(result: Boolean) {}
    /**
     * Percent 0 to 100, reported only when it changes during an update.
     */
    open fun onFirmwarePercentChanged(result: Int) {}
    /**
     * A text such as "getDevType refused: unknown command".
     */
    open fun onCommandErrorChanged(result: String) {}
    open fun onDeviceChanged(deviceStr: String) {}
    open fun onNFCStateChanged(result: Int) {}
    open fun onNFCDeleteChanged(result: Int) {}
}
