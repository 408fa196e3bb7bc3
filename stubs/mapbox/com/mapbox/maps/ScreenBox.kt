// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A rectangle on the map view from [min] (top-left) to [max] (bottom-right).
 */
public data class ScreenBox(val min: ScreenCoordinate, val max: ScreenCoordinate)
