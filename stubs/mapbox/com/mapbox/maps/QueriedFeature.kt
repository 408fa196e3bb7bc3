// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

import com.mapbox.geojson.Feature

/**
 * A [feature] found by a query, from the style source [source].
 */
public data class QueriedFeature(val feature: Feature, val source: String)
