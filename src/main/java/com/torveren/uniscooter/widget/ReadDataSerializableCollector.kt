package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences

import java.io.Serializable

import kotlinx.coroutines.flow.FlowCollector

// This will emit a serializable of type T to downstream flow (e.g. Composable)
internal class ReadDataSerializableCollector<T : Serializable>(
    private val collector: FlowCollector<T>,
    private val key: Preferences.Key<String>,
    private val defaultValue: T
) : FlowCollector<Preferences> {

    // Will be called upon every new value for data store preferences flow/iterator
    override suspend fun emit(value: Preferences) {

        // From the data store preferences, we try to get the passed in Preferences.Key.
        // If it is available, we need to de-serialize, otherwise we use the default value.
        // This will throw, if we cannot cast to the requested type T.
        val serializable = value[key]?.let { DataUtils.deSerialize<T>(it) } ?: defaultValue

        // Emit this value to downstream flow (and from there to the final flow (e.g. Composable))
        collector.emit(serializable)
    }
}
