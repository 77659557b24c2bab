/*
 * Holds the gear and six switch states decoded from a base-parameter answer.
 */
package com.torveren.library.bean

data class BaseParams(
    var gearPosition: Int = 0,
    var headLightSw: Boolean = false,
    var atmosphereLightSw: Boolean = false,
    var cruiseControlSw: Boolean = false,
    var bootMode: Boolean = false,
    var metricInchSw: Boolean = false,
    var lockSw: Boolean = false
)
