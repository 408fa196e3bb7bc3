// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * The camera of a map.
 */
public data class CameraState(
    val center: Point,
    val zoom: Double,
    val bearing: Double,
    val pitch: Double
)
