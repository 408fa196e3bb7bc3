package com.weather.pangea.core

/**
 * A size in pixels.
 */
public data class Size(val width: Double, val height: Double)
