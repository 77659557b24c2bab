package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Save a bool in preferences store
internal fun MutablePreferences.saveDataBool(key: Preferences.Key<Boolean>, value: Boolean) {
    // Replaces any earlier value under this key in this edit.
    this[key] = value
}
