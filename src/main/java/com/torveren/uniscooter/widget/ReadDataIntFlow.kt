/*
 * Adapts a Preferences flow into an Int flow, emitting one value for each upstream emission.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadDataIntFlow(
    private val source: Flow<Preferences>,
    private val key: Preferences.Key<Int>,
    private val default: Int
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        source.collect {
            // A Preferences without this key, such as an empty one, emits default instead of null.
            collector.emit(it[key] ?: default)
        }
    }
}
