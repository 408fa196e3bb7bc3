package com.weather.pangea.core

/**
 * A screen rectangle in pixels.
 */
public data class Bounds(val left: Double, val top: Double, val right: Double, val bottom: Double)
