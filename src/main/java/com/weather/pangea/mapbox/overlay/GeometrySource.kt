package com.weather.pangea.mapbox.overlay

import com.weather.pangea.mapbox.AbstractMapboxViewport

/**
 * The GeoJSON style source [id] in the style of [map], added again to each new style.
 */
internal class GeometrySource(val id: String, private val map: AbstractMapboxViewport) {
    private var json: String? = null
    /**
     * A new style lacks this source, so the data is written again on every basemap change.
     */
    private val basemapSubscription = map.basemapChanged.subscribe { write() }

    /**
     * Sets the source's data to the FeatureCollection [json]; `null` is an empty collection.
     */
    fun updateFeatures(json: String?) {
        this.json = json
        write()
    }

    private fun write() {
        // Without a loaded style, the data waits in json until a basemap change writes it.
        val style = map.mapboxStyle ?: return
        val data = json ?: """{"type":"FeatureCollection","features":[]}"""
        // An existing source has its data replaced in place rather than being added again.
        if (style.styleSourceExists(id)) {
            style.setStyleSourceProperty(id, "data", data)
        } else {
            style.addStyleSource(id, mapOf("type" to "geojson", "data" to data))
        }
    }

    fun dispose() {
        basemapSubscription.dispose()
        // Only the current style's source is removed.
        map.mapboxStyle?.removeStyleSource(id)
    }
}
