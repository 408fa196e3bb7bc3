package com.weather.pangea.renderer

import com.mapbox.maps.CanonicalTileID
import com.mapbox.maps.CustomLayerRenderConfiguration
import com.mapbox.maps.CustomLayerRenderParameters

/**
 * A layer that can be draped over elevation data, rendered tile by tile.
 */
interface Draping {

    /**
     * If true, tiles are only drawn when draped over valid elevation data.
     */
    var enableDraping: Boolean

    /**
     * Prerender custom layer data.
     */
    fun prerender(params: CustomLayerRenderParameters): CustomLayerRenderConfiguration

    /**
     * Renders a tile in a scratch context for context sharing.
     */
    fun renderToTile(params: CanonicalTileID)
}
