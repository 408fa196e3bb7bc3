// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * Cancels a subscription or a request.
 */
public fun interface Cancelable {
    public fun cancel()
}
