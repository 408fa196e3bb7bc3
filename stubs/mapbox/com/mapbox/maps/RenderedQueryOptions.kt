// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * What a rendered-feature query looks at: the style layers [layerIds], or all when `null`.
 */
public data class RenderedQueryOptions(val layerIds: List<String>?)
