package com.weather.pangea.overlay

import com.weather.pangea.core.EventSource
import com.weather.pangea.core.PropertyDelegates
import com.weather.pangea.core.createEventSource
import com.weather.pangea.data.Feature
import kotlin.properties.ReadWriteProperty

/**
 * A shape drawn on the map. Changing a displayed value triggers [changed] with this overlay.
 *
 * @property feature the feature this overlay was styled from, if any
 */
public sealed class Overlay(public val id: String) {

    /**
     * Each displayed delegate triggers this source, so it is the one changed exposes.
     */
    private val changedSource = createEventSource<Overlay>()
    public val changed: EventSource<Overlay> get() = changedSource

    /**
     * Overlays start visible.
     */
    public var isVisible: Boolean by displayed(true)

    /**
     * The whole zoom levels at which this overlay shows.
     */
    public var zoomRange: IntRange by displayed(0..Int.MAX_VALUE)

    /**
     * This is not displayed, so changing it never triggers changed.
     */
    public var feature: Feature? = null

    /**
     * A property whose changes trigger [changed].
     */
    protected fun <T> displayed(initial: T): ReadWriteProperty<Any?, T> =
        PropertyDelegates.onChanged(initial) { changedSource.trigger(this) }
}
