/*
 * Persists model.lastConnect through DataUtils under the LastConnect preference key;
 * launchConnectStatus calls it.
 */
package com.torveren.uniscooter

import androidx.datastore.preferences.core.stringPreferencesKey
import com.torveren.uniscooter.widget.DataUtils

suspend fun MainActivity.saveLastConnect() {
    DataUtils.saveDataSerializable(
        stringPreferencesKey("LastConnect"),
        model.lastConnect
    )
}
