package com.weather.pangea.renderer

/**
 * A layer whose data can be smoothed, filtered and faded by value.
 */
interface DataFiltering {

    /**
     * Sets interpolation between data samples mode.
     */
    fun setDataInterpolation(interpolation: InterpolationMode)

    /**
     * Experimental!! Data filter callback.
     */
    fun setDataFilter(filter: DataFilter)

    /**
     * Clears the data filter callback.
     */
    fun clearDataFilter()

    /**
     * Fade in rendering of new tiles.
     */
    fun setFadeInMinMax(min: Double, max: Double, isEnabled: Boolean)

    /**
     * Fade out rendering of old tiles.
     */
    fun setFadeOutMinMax(min: Double, max: Double, isEnabled: Boolean)
}
