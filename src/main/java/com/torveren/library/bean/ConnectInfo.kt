package com.torveren.library.bean

import java.io.Serializable

/**
 * checkPwd false connects without sending the password to the scooter.
 */
data class ConnectInfo(
    var name: String = "",
    var address: String = "",
    var pwd: String = "",
    var checkPwd: Boolean = true
) : Serializable
