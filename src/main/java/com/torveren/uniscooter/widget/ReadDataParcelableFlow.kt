package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The raw bytes of a stored parcelable can be extracted from this updatable data store instance thanks to this flow
internal class ReadDataParcelableFlow(
    private val upstream: Flow<Preferences>, // 'Upstream' means the updatable data store (i.e. from the system)
    private val key: Preferences.Key<String>,
    private val defaultValue: ByteArray
): Flow<ByteArray> {

    /**
     * Each collect subscribes to upstream again, and every Preferences emission yields exactly one
     * ByteArray; a missing key yields defaultValue each time.
     */
    override suspend fun collect(collector: FlowCollector<ByteArray>) {
        upstream.collect(ReadDataParcelableCollector(
            collector = collector,
            key = key,
            defaultValue = defaultValue
        ))
    }
}
