/*
 * Marks the link as connected by emitting true; nothing here emits false.
 */
package com.torveren.uniscooter

suspend fun MainActivity.emitConnected() {
    model.isConnected().emit(true)
}
