/*
 * Abstract source of overlays: subclasses supply the current overlay set and the events that
 * announce sets of overlays added and removed.
 */
package com.weather.pangea.source.overlay

import com.weather.pangea.core.EventSource
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.source.Source

/**
 * A [Source] of [Overlay]s.
 */
public abstract class OverlaySource(id: String) : Source(id) {
    public abstract val overlays: Set<Overlay>
    public abstract val added: EventSource<Set<Overlay>>
    public abstract val removed: EventSource<Set<Overlay>>
}
