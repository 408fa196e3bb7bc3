// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

import com.mapbox.geojson.Point

/**
 * The camera values to change; `null` keeps the current one.
 */
public data class CameraOptions(
    val center: Point? = null,
    val zoom: Double? = null,
    val bearing: Double? = null,
    val pitch: Double? = null
)
