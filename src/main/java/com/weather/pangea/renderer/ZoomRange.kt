package com.weather.pangea.renderer

/**
 * Minimum and maximum zoom levels.
 */
public data class ZoomRange(public val min: Double, public val max: Double)
