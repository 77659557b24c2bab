/*
 * Stores a Serializable under a string preference key as the text DataUtils.serialize returns,
 * with no extra encoding step.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import java.io.Serializable

internal suspend fun MutablePreferences.saveDataSerializable(key: Preferences.Key<String>, value: Serializable) {
    set(key, DataUtils.serialize(value))
}
