package com.weather.pangea.mapbox

/**
 * The Mapbox style layers of one layer of the map.
 */
internal interface LayerNode {
    /**
     * The style layer ids, bottom to top.
     */
    val identifiers: List<String>
}
