package com.weather.pangea.map

import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.createEventSource

/**
 * Emits [changed] when a move ends with the [selector]'s value of the region differing from its
 * value at the end of the move before (at first, of [initial]).
 */
internal class RegionPropertyChangeEvents<T>(
    initial: MapRegion,
    moved: EventSource<MapRegion>,
    moveEnded: EventSource<Unit>,
    private val selector: (MapRegion) -> T
) {
    private val changedSource = createEventSource<T>()
    val changed: EventSource<T> get() = changedSource

    /**
     * The last region moved to. It is read only when a move ends, so regions passed through during
     * a move never trigger changed.
     */
    private var region = initial
    private var value = selector(initial)
    private val disposables = CompositeDisposable().apply {
        this += moved.subscribe { region = it }
        this += moveEnded.subscribe {
            val new = selector(region)
            // Values are compared with equals, so a move that ends at the same value as before
            // triggers nothing.
            if (new != value) {
                value = new
                changedSource.trigger(new)
            }
        }
    }

    fun complete() {
        // Subscriptions are dropped before the source completes, so no move end can trigger after
        // completion.
        disposables.dispose()
        changedSource.complete()
    }
}
