/*
 * Recovers a preferences read: an IOException is logged and replaced by empty Preferences, while
 * other errors propagate.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences

import java.io.IOException

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Preferences>.handleReadDataSerializableError(e: Throwable) {
    if (e is IOException) {
        e.printStackTrace()
        emit(emptyPreferences())
    } else {
        // Rethrowing keeps non-IO failures, such as coroutine CancellationException, from being
        // swallowed.
        throw e
    }
}
