/*
 * Adapts a Preferences flow into a Boolean flow, emitting one value for each upstream emission.
 */
package com.torveren.uniscooter.widget

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReadDataBoolFlow(
    private val source: Flow<Preferences>,
    private val key: Preferences.Key<Boolean>,
    private val default: Boolean
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect {
            // A Preferences without this key, such as an empty one, emits default instead of null.
            collector.emit(it[key] ?: default)
        }
    }
}
