package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

// Save a string in preferences store
internal fun MutablePreferences.saveDataString(key: Preferences.Key<String>, value: String) {
    // Stored as given; the parcelable reader Base64-decodes text under its key.
    this[key] = value
}
