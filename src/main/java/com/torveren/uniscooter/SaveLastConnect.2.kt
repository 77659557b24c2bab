package com.torveren.uniscooter

import androidx.datastore.preferences.core.PreferencesKeys
import com.torveren.uniscooter.widget.DataUtils
import java.io.Serializable

suspend fun MainActivity.saveLastConnectAddress() =
    DataUtils.saveDataSerializable(
        PreferencesKeys.stringKey("LastConnect"),
        model.lastConnect as Serializable
    )
