package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Save an int in preferences store
internal fun MutablePreferences.saveDataInt(key: Preferences.Key<Int>, value: Int) {
    // Replaces any earlier value under this key in this edit.
    this[key] = value
}
