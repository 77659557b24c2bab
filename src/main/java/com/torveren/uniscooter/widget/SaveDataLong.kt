package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Save a long in preferences store
internal fun MutablePreferences.saveDataLong(key: Preferences.Key<Long>, value: Long) {
    // Replaces any earlier value under this key in this edit.
    this[key] = value
}
