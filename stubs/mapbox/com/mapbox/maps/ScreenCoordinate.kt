// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A point on the map view, in pixels from its top-left corner.
 */
public data class ScreenCoordinate(val x: Double, val y: Double)
