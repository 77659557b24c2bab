/*
 * Turns a read IOException into one empty Preferences emission and rethrows every other throwable
 * unchanged.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.handleReadDataParcelableError(e: Throwable) {
    if (e is IOException) {
        e.printStackTrace()
        // Empty preferences hold no keys, so a lookup like value[key] returns null and the reader
        // uses its default.
        emit(emptyPreferences())
    } else {
        throw e
    }
}
