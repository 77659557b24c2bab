/*
 * Plain constants for connection progress, success, disconnection and each kind of failure.
 */
package com.torveren.library.myenum

enum class ConnectStatus {
    CONNECTING,
    CONNECTED,
    DISCONNECTED,
    PWD_FAILED,
    PWD_TIMEOUT,
    CONNECT_FAIL_TYPE_NOT_DEVICE,
    CONNECTION_ERROR,
    CONNECTION_TIMEOUT__MORE_20_SECONDS
}
