package com.weather.pangea.renderer

/**
 * A geographic bounding box, in degrees.
 */
public data class GeodeticBoundingBox(
    public val minLatitude: Double,
    public val minLongitude: Double,
    public val maxLatitude: Double,
    public val maxLongitude: Double
)
