package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences

import java.io.Serializable

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// A serializable of type T can be extracted from this updatable data store instance thanks to this flow
internal class ReadDataSerializableFlow<T : Serializable>(
    private val upstream: Flow<Preferences>, // 'Upstream' means the updatable data store (i.e. from the system)
    private val key: Preferences.Key<String>,
    private val defaultValue: T
) : Flow<T> {

    /**
     * Each collect subscribes to upstream again, and every Preferences emission yields one T; a
     * missing key yields defaultValue, while a failed cast throws.
     */
    override suspend fun collect(collector: FlowCollector<T>) {
        upstream.collect(ReadDataSerializableCollector(
            collector = collector,
            key = key,
            defaultValue = defaultValue
        ))
    }
}
