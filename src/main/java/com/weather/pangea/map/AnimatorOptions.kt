package com.weather.pangea.map

import com.weather.pangea.time.TimeSpan
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant
import kotlinx.coroutines.Dispatchers

/**
 * The animator a map creates: its [times], one each [frameInterval]. With
 * [MapViewportOptions.exported] they slide to start at [startTime] (now when `null`) plus it.
 */
public class AnimatorOptions(
    public val startTime: Instant? = null,
    public val times: List<Instant> = emptyList(),
    public val frameInterval: TimeSpan = TimeSpan(500.milliseconds),
    public val coroutineContext: CoroutineContext = Dispatchers.Main
)
