package com.weather.pangea.data

import com.weather.pangea.core.ComparableRange
import kotlin.time.Instant

/**
 * A data [time] and the range in which its data holds.
 */
public data class ValidTime(val time: Instant, val validRange: ComparableRange)
