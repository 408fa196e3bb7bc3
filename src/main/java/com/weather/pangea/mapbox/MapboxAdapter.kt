package com.weather.pangea.mapbox

import com.mapbox.maps.Style

/**
 * What a layer puts into the Mapbox style of an [AbstractMapboxViewport].
 */
internal interface MapboxAdapter {
    /**
     * The Mapbox slot ("bottom", "middle", "top") of the style layers.
     */
    var layerSlot: String?

    /**
     * The style layers, which the viewport keeps in slot order.
     */
    val layerNode: LayerNode

    /**
     * The loaded style, `null` before one has loaded.
     */
    var mapboxStyle: Style?
}
