package com.weather.pangea.renderer

/**
 * A layer showing two products (or one product at two times) at once.
 */
interface MultiPaletteLayer {

    /**
     * Time of product one (the more recent, if both are the same product).
     */
    var timeProductOne: Long

    /**
     * Time of product two (the older, if both are the same product).
     */
    var timeProductTwo: Long

    /**
     * The values of both products at the point.
     */
    fun getValueArray(latitude: Double, longitude: Double): DoubleArray
}
