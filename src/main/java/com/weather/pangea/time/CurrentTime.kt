package com.weather.pangea.time

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * The instant now.
 */
public val currentTime: Instant
    get() = Clock.System.now()
