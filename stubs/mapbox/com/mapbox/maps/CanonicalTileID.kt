// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A map tile.
 */
public class CanonicalTileID
