package com.weather.pangea.source.overlay

import com.weather.pangea.core.EventSource
import com.weather.pangea.core.TriggerableEventSource
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.nextId
import com.weather.pangea.overlay.Overlay

/**
 * A trivial [OverlaySource] that holds a set of [Overlay] which only changes when told to.
 *
 * The source is ready as soon as it is created. Overlays can be added with [add] or replaced
 * with [change].
 *
 * @param id a way to identify this source.
 * @param overlays the initial overlays returned by this source.
 */
public class StaticOverlaySource(
    id: String,
    overlays: List<Overlay>,
) : OverlaySource(id) {
    public constructor() : this(id = nextId("static-overlay-source"))
    public constructor(id: String) : this(id, emptyList())

    private val _overlays = HashSet(overlays)
    override val overlays: Set<Overlay>
        get() = _overlays

    private val addedSource: TriggerableEventSource<Set<Overlay>> = createEventSource()

    private val removedSource: TriggerableEventSource<Set<Overlay>> = createEventSource()

    override val added: EventSource<Set<Overlay>>
        get() = addedSource
    override val removed: EventSource<Set<Overlay>>
        get() = removedSource

    init {
        // Ready is marked at construction because the overlays are known up front and nothing is
        // loaded.
        markReady()
    }

    /**
     * Adds an individual [overlay] if it isn't already present, triggering [added] and the changed event.
     */
    public fun add(overlay: Overlay) {
        // A duplicate overlay is ignored and fires nothing, because the set reports it was not
        // added.
        if (_overlays.add(overlay)) {
            addedSource.trigger(setOf(overlay))
            changedSource.trigger(Unit)
        }
    }

    /**
     * Replaces the current overlays with [overlays], triggering [removed], [added] and the changed event
     * for whatever actually differs.
     */
    public fun change(overlays: Set<Overlay>) {
        // Both differences are taken before the set is rewritten, since clearing first would make
        // every removal and addition invisible.
        val toRemove = _overlays - overlays
        val toAdd = overlays - _overlays

        _overlays.clear()
        _overlays.addAll(overlays)

        if (toRemove.isNotEmpty()) removedSource.trigger(toRemove)
        if (toAdd.isNotEmpty()) addedSource.trigger(toAdd)

        // Passing the same set as the current one fires no events at all, so listeners only hear
        // about real changes.
        if (toRemove.isEmpty() && toAdd.isEmpty()) return
        changedSource.trigger(Unit)
    }

    /**
     * The subclass event sources are completed before the base dispose so subscribers see them
     * end.
     */
    override fun dispose() {
        addedSource.complete()
        removedSource.complete()
        super.dispose()
    }
}
