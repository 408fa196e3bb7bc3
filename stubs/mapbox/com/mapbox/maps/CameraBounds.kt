// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * The limits of the camera.
 */
public data class CameraBounds(val minZoom: Double, val maxZoom: Double, val minPitch: Double, val maxPitch: Double)
