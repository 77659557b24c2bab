package com.torveren.library.bean

/**
 * One advanced parameter: pos 5 throttle response, 6 brake response, 10 speed limit.
 */
data class AdvParams(var pos: Int = 0, var data: Any = 0)
