package com.weather.pangea.core.coroutines

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Runs one block per key in [scope] for all callers of that key; it is cancelled once every caller has gone.
 */
internal class RefCountedSuspension<K, V>(private val scope: CoroutineScope) {
    private class Entry<V>(val deferred: Deferred<V>) {
        var callers = 0
    }

    private val entries = HashMap<K, Entry<V>>()

    suspend fun execute(key: K, block: suspend () -> V): V {
        val entry = synchronized(entries) {
            // The first caller of a key starts the block; later callers share its result.
            entries.getOrPut(key) { Entry(scope.async { block() }) }.also { it.callers++ }
        }
        try {
            // A caller cancelled while waiting leaves through finally like one that got the
            // result.
            return entry.deferred.await()
        } finally {
            synchronized(entries) {
                // The last caller to leave cancels the block; remove(key, entry) leaves a newer
                // entry under the same key in place.
                if (--entry.callers == 0) {
                    entries.remove(key, entry)
                    entry.deferred.cancel()
                }
            }
        }
    }
}
