package com.weather.pangea.renderer

/**
 * A geographic bounding box, in degrees.
 */
data class GeodeticBoundingBox(
    val minLatitude: Double,
    val minLongitude: Double,
    val maxLatitude: Double,
    val maxLongitude: Double
)
