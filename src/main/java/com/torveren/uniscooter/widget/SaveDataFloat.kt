package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Save a float in preferences store
internal fun MutablePreferences.saveDataFloat(key: Preferences.Key<Float>, value: Float) {
    // Replaces any earlier value under this key in this edit.
    this[key] = value
}
