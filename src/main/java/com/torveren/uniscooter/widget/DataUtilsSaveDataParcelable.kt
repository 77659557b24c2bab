/*
 * Writes a Parcelable into a string preference by Base64-encoding the byte array that
 * DataUtils.marshall returns, because the key holds only text.
 */
package com.torveren.uniscooter.widget

import android.os.Parcelable
import android.util.Base64
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal suspend fun MutablePreferences.saveDataParcelable(key: Preferences.Key<String>, value: Parcelable) {
    set(key, Base64.encodeToString(DataUtils.marshall(value), Base64.DEFAULT))
}
