package com.weather.pangea.transition

import kotlin.time.Instant

/**
 * Something animated over time, advanced by [update] while [isPlaying].
 */
public interface Transition {
    public val isPlaying: Boolean

    /**
     * The time comes from the caller; the transition does not read the clock itself.
     */
    public fun update(now: Instant)
}
