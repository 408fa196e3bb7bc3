package com.weather.pangea.renderer

/**
 * A layer whose data can be read at a point.
 */
public interface DataProbing {

    /**
     * The data value at the point, or null when none can be read there.
     */
    public fun getValue(latitude: Double, longitude: Double): Double?
}
