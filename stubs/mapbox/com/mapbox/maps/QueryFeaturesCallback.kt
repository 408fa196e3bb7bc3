// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * Called with the features a query found.
 */
public fun interface QueryFeaturesCallback {
    /**
     * Gets a plain list, unlike the SDK's Expected result.
     */
    public fun run(features: List<QueriedFeature>)
}
