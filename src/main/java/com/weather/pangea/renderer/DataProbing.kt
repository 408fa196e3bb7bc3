package com.weather.pangea.renderer

/**
 * A layer whose data can be read at a point.
 */
interface DataProbing {

    /**
     * The data value at the point, or null when none can be read there.
     */
    fun getValue(latitude: Double, longitude: Double): Double?
}
