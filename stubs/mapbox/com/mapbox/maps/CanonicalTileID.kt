// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A map tile: zoom [z], column [x], row [y].
 */
public class CanonicalTileID(public val z: Int, public val x: Int, public val y: Int)
