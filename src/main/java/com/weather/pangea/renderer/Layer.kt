package com.weather.pangea.renderer

import com.mapbox.maps.CustomLayerHost

/**
 * A layer of the native renderer, hosted by the map as a custom layer.
 */
interface Layer : CustomLayerHost {

    /**
     * Closes the layer (and frees its resources).
     */
    fun close()
}
