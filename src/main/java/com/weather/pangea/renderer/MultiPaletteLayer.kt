package com.weather.pangea.renderer

/**
 * A layer showing two products (or one product at two times) at once.
 */
public interface MultiPaletteLayer {

    /**
     * Time of product one (the more recent, if both are the same product).
     */
    public var timeProductOne: Long

    /**
     * Time of product two (the older, if both are the same product).
     */
    public var timeProductTwo: Long

    /**
     * The values of both products at the point.
     */
    public fun getValueArray(latitude: Double, longitude: Double): DoubleArray
}
