package com.weather.pangea.core

/**
 * Emits [Unit] whenever any of [sources] emits.
 */
public fun merge(vararg sources: EventSource<*>): EventSource<Unit> = EventSource { handler ->
    CompositeDisposable().apply { sources.forEach { this += it.subscribe { handler(Unit) } } }
}

/**
 * Emits when the value turns `true`.
 */
public fun EventSource<Boolean>.becameTrue(): EventSource<Unit> = EventSource { handler ->
    subscribe { if (it) handler(Unit) }
}

/**
 * Emits when the value turns `false`.
 */
public fun EventSource<Boolean>.becameFalse(): EventSource<Unit> = EventSource { handler ->
    subscribe { if (!it) handler(Unit) }
}
