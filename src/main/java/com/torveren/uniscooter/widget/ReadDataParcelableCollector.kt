package com.torveren.uniscooter.widget

import android.util.Base64

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

// This will emit the decoded bytes of a stored parcelable to downstream flow (e.g. Composable)
internal class ReadDataParcelableCollector(
    private val collector: FlowCollector<ByteArray>,
    private val key: Preferences.Key<String>,
    private val defaultValue: ByteArray,
) : FlowCollector<Preferences> {

    // Will be called upon every new value for data store preferences flow/iterator
    override suspend fun emit(value: Preferences) {

        // From the data store preferences, we try to get the passed in Preferences.Key.
        // If it is available, we need to decode it from Base64, otherwise we use the default value.
        val bytes = value[key]?.let { Base64.decode(it, 0) } ?: defaultValue

        // Emit this value to downstream flow (and from there to the final flow (e.g. Composable))
        collector.emit(bytes)
    }
}
