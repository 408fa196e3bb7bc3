package com.weather.pangea.renderer

/**
 * A layer whose data can be smoothed, filtered and faded by value.
 */
public interface DataFiltering {

    /**
     * Sets interpolation between data samples mode.
     */
    public fun setDataInterpolation(interpolation: InterpolationMode)

    /**
     * Experimental!! Data filter callback.
     */
    public fun setDataFilter(filter: DataFilter)

    /**
     * Clears the data filter callback.
     */
    public fun clearDataFilter()

    /**
     * Fade in rendering of new tiles.
     */
    public fun setFadeInMinMax(min: Double, max: Double, isEnabled: Boolean)

    /**
     * Fade out rendering of old tiles.
     */
    public fun setFadeOutMinMax(min: Double, max: Double, isEnabled: Boolean)
}
