/*
 * Two plain constants marking whether a scan is running or stopped.
 */
package com.torveren.library.myenum

enum class ScanStatus {
    Scanning,
    Stopped
}
