package com.weather.pangea.data

/**
 * Something whose data comes in a [TimeSequence].
 */
public interface Temporal {
    /**
     * Null when there is no sequence.
     */
    public val currentSequence: TimeSequence?
}
