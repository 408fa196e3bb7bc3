package com.weather.pangea.source

/**
 * The state of a fetch of [requested] tiles: [cached] were found in the cache, [completed] loaded
 * since, [pending] still load and [failed] did not load. [result] is the data known so far.
 */
public data class FetchProgress<T>(
    val requested: Int,
    val cached: Int,
    val completed: Int,
    val pending: Int,
    val failed: Int,
    val result: T,
)
