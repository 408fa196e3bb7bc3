package com.weather.pangea.core

/**
 * A keyed cache holding at most [limit] entries; beyond it, the least recently used are evicted.
 */
public class Cache<K, V : Any>(limit: Int = Int.MAX_VALUE) {
    // Access order: a get or a put moves the entry to the end.
    private val map = LinkedHashMap<K, V>(16, 0.75f, true)
    private val addedSource = createEventSource<List<CacheEvent<K, V>>>()
    private val removedSource = createEventSource<List<CacheEvent<K, V>>>()

    /**
     * Emits the entries added, with the value each replaced.
     */
    public val added: EventSource<List<CacheEvent<K, V>>> get() = addedSource

    /**
     * Emits the entries removed or evicted.
     */
    public val removed: EventSource<List<CacheEvent<K, V>>> get() = removedSource

    /**
     * Lowering the limit evicts the least recently used entries at once.
     */
    public var limit: Int = limit
        set(value) {
            field = value
            evict()
        }

    public val size: Int get() = map.size
    public val keys: Set<K> get() = map.keys
    public val entries: Set<Map.Entry<K, V>> get() = map.entries

    /**
     * The map keeps access order, so a read makes this entry the last to be evicted.
     */
    public operator fun get(key: K): V? = map[key]

    public fun add(key: K, value: V) {
        add(mapOf(key to value))
    }

    public fun add(entries: Map<K, V>) {
        // put returns the old value, so previous is null only for a new key. Events are built
        // before eviction, so with limit 2 and two entries, adding a third reports an added event,
        // then a removed event for the oldest.
        val events = entries.map { (key, value) -> CacheEvent(key, value, map.put(key, value)) }
        if (events.isNotEmpty()) addedSource.trigger(events)
        evict()
    }

    public fun remove(keys: Iterable<K>) {
        // Keys not present give no event.
        report(keys.mapNotNull { key -> map.remove(key)?.let { CacheEvent(key, it) } })
    }

    /**
     * Removes every entry, then completes [added] and [removed].
     */
    public fun dispose() {
        // A copy, since removing changes the map's key set.
        remove(map.keys.toList())
        addedSource.complete()
        removedSource.complete()
    }

    private fun evict() {
        val events = mutableListOf<CacheEvent<K, V>>()
        val iterator = map.entries.iterator()
        // The iterator starts at the least recently used entry.
        while (map.size > limit) {
            val entry = iterator.next()
            iterator.remove()
            events += CacheEvent(entry.key, entry.value)
        }
        report(events)
    }

    private fun report(events: List<CacheEvent<K, V>>) {
        if (events.isNotEmpty()) removedSource.trigger(events)
    }
}
