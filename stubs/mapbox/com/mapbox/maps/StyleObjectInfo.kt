// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A style layer or source: its [id] and [type].
 */
public data class StyleObjectInfo(val id: String, val type: String)
