/*
 * Recovers a Preferences flow from read failures: an IOException is logged and replaced by one
 * empty Preferences, and other errors propagate.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.FlowCollector
import java.io.IOException

internal suspend fun readDataBoolCatch(collector: FlowCollector<Preferences>, e: Throwable) {
    if (e is IOException) {
        e.printStackTrace()
        // An empty Preferences makes every key read as absent, so readers fall back to their
        // defaults.
        collector.emit(emptyPreferences())
    } else {
        throw e
    }
}
