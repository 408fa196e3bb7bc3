package com.weather.pangea.renderer

/**
 * Minimum and maximum zoom levels.
 */
data class ZoomRange(val min: Double, val max: Double)
