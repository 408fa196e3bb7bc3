package com.weather.pangea.map

import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint

/**
 * The view of a map: its camera and the [bounds] it shows.
 */
public data class MapRegion(
    val geoCenter: GeoPoint,
    val zoomLevel: Double,
    val bearing: Double,
    val pitch: Double,
    val bounds: GeoBounds
)
