/*
 * Throttle response, brake response and speed limit, read together.
 */
package com.torveren.library.bean

data class FullAdvParams(
    var acceleratedThrottleResponse: Int = 1,
    var acceleratorBrakeResponse: Int = 1,
    var limitedSpeedValue: Int = 20
)
