package com.weather.pangea.time

import kotlin.time.Duration

/**
 * A length of time.
 */
public data class TimeSpan(val duration: Duration) {
    /**
     * Zero counts as not negative.
     */
    public val isNegative: Boolean
        get() = duration.isNegative()
}
