/*
 * The four identity strings a scooter reports, model first.
 */
package com.torveren.library.bean

data class EscInfo(
    var model: String = "",
    var hardware: String = "",
    var firmware: String = "",
    var uniquecode: String = ""
)
