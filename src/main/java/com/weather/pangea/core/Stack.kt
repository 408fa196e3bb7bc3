package com.weather.pangea.core

/**
 * An ordered collection of [Identifiable] items, from bottom to top.
 */
public class Stack<T : Identifiable> {
    private val map = LinkedHashMap<String, T>()
    private val addedSource = createEventSource<List<StackEntry<T>>>()
    private val removedSource = createEventSource<List<StackEntry<T>>>()
    private val arrangedSource = createEventSource<StackArrangedEvent<T>>()

    public val added: EventSource<List<StackEntry<T>>> get() = addedSource
    public val removed: EventSource<List<StackEntry<T>>> get() = removedSource
    public val arranged: EventSource<StackArrangedEvent<T>> get() = arrangedSource

    /**
     * The items by id, from bottom to top.
     */
    public val items: Map<String, T> get() = map

    public val size: Int get() = map.size

    /**
     * Adds [item] on top, replacing an item with the same id. When a handler of [added] throws,
     * [item] is taken out again and the exception is rethrown.
     */
    public fun add(item: T) {
        // A same-id item is removed first, with a removed event, so the new one goes on top rather
        // than into the old place.
        map[item.id]?.let(::remove)
        map[item.id] = item
        try {
            // The new item is the top, at index size - 1.
            addedSource.trigger(listOf(StackEntry(item.id, item, map.size - 1)))
        } catch (e: Throwable) {
            // Taken out without a removed event; an item it replaced stays removed.
            map.remove(item.id)
            throw e
        }
    }

    public fun remove(item: T) {
        val index = indexOf(item)
        if (index < 0) return
        map.remove(item.id)
        removedSource.trigger(listOf(StackEntry(item.id, item, index)))
    }

    /**
     * Moves [item] to [index].
     */
    public fun arrange(item: T, index: Int) {
        val previousIndex = indexOf(item)
        // Items not in the stack and moves to the same place do nothing.
        if (previousIndex < 0 || previousIndex == index) return
        val list = map.values.toMutableList()
        // The index counts positions once the item is taken out: [a, b, c] with a moved to 2
        // becomes [b, c, a]. An index beyond the end throws.
        list.add(index, list.removeAt(previousIndex))
        // A LinkedHashMap keeps insertion order, so it is rebuilt in the new order.
        map.clear()
        list.forEach { map[it.id] = it }
        arrangedSource.trigger(StackArrangedEvent(item, previousIndex, index))
    }

    /**
     * Removes every item, from the top down, then completes the events.
     */
    public fun dispose() {
        // Reversed so the top is reported first; indexes are those before clearing.
        val entries = map.values.mapIndexed { index, item -> StackEntry(item.id, item, index) }.reversed()
        map.clear()
        if (entries.isNotEmpty()) removedSource.trigger(entries)
        addedSource.complete()
        removedSource.complete()
        arrangedSource.complete()
    }

    /**
     * Compared with the stored item, so a different item with the same id gives -1 and remove and
     * arrange ignore it.
     */
    private fun indexOf(item: T) = if (map[item.id] == item) map.keys.indexOf(item.id) else -1
}

/**
 * Adds [item] on top of this stack.
 */
public operator fun <T : Identifiable> Stack<T>.plusAssign(item: T) {
    add(item)
}
