package com.torveren.uniscooter

import androidx.datastore.preferences.core.stringPreferencesKey
import com.torveren.uniscooter.widget.DataUtils
import java.io.Serializable

suspend fun MainActivity.saveLastConnect() {
    // model.lastConnect must implement Serializable, or the cast throws ClassCastException.
    DataUtils.saveDataSerializable(
        stringPreferencesKey("LastConnect"),
        model.lastConnect as Serializable
    )
}
