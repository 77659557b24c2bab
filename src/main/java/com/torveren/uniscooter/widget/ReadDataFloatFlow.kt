/*
 * Adapts a Preferences flow into a Float flow, emitting one value for each upstream emission.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadDataFloatFlow(
    private val source: Flow<Preferences>,
    private val key: Preferences.Key<Float>,
    private val default: Float
) : Flow<Float> {
    override suspend fun collect(collector: FlowCollector<Float>) {
        source.collect {
            // A Preferences without this key, such as an empty one, emits default instead of null.
            collector.emit(it[key] ?: default)
        }
    }
}
