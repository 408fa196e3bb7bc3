// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

import com.mapbox.geojson.Feature

/**
 * A [feature] found by a query.
 */
public data class QueriedFeature(val feature: Feature)
