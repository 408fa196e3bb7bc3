package com.weather.pangea.data

import kotlin.time.Instant

/**
 * The [times] a run of data made at [runtime] has.
 */
public data class TimeSequence(val runtime: Instant, val times: List<ValidTime>)
