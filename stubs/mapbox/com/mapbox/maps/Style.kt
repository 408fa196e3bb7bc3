// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A loaded style: its sources and layers, each a map of its properties (a layer's include "id" and
 * "type"; a custom layer's host is its property "host"). Nothing is drawn or checked.
 */
public class Style {

    private val sources = mutableMapOf<String, MutableMap<String, Any?>>()

    /**
     * The layers from bottom to top.
     */
    internal val layers = mutableListOf<MutableMap<String, Any?>>()

    public val styleLayers: List<StyleObjectInfo>
        get() = layers.map { StyleObjectInfo(it["id"] as String, it["type"] as String) }

    public fun addStyleSource(sourceId: String, properties: Map<String, Any?>) {
        // An existing id is overwritten here, while Mapbox returns an error instead.
        sources[sourceId] = properties.toMutableMap()
    }

    public fun styleSourceExists(sourceId: String): Boolean = sourceId in sources

    public fun getStyleSourceProperty(sourceId: String, property: String): Any? = sources[sourceId]?.get(property)

    public fun setStyleSourceProperty(sourceId: String, property: String, value: Any?) {
        // A missing source is ignored here, while Mapbox returns an error.
        sources[sourceId]?.set(property, value)
    }

    public fun removeStyleSource(sourceId: String) {
        sources -= sourceId
    }

    /**
     * Adds the layer of [parameters] ("id", "type", "source", ...) at [position].
     */
    public fun addStyleLayer(parameters: Map<String, Any?>, position: LayerPosition?) {
        layers.add(indexOf(position), parameters.toMutableMap())
    }

    public fun addStyleCustomLayer(layerId: String, layerHost: CustomLayerHost, layerPosition: LayerPosition?) {
        addStyleLayer(mapOf("id" to layerId, "type" to "custom", "host" to layerHost), layerPosition)
    }

    public fun styleLayerExists(layerId: String): Boolean = layer(layerId) != null

    public fun getStyleLayerProperty(layerId: String, property: String): Any? = layer(layerId)?.get(property)

    public fun setStyleLayerProperty(layerId: String, property: String, value: Any?) {
        layer(layerId)?.set(property, value)
    }

    public fun moveStyleLayer(layerId: String, layerPosition: LayerPosition?) {
        layer(layerId)?.let {
            layers.remove(it)
            layers.add(indexOf(layerPosition), it)
        }
    }

    public fun removeStyleLayer(layerId: String) {
        layers.removeAll { it["id"] == layerId }
    }

    private fun layer(id: String) = layers.find { it["id"] == id }

    private fun index(id: String) = layers.indexOfFirst { it["id"] == id }.takeIf { it >= 0 }

    /**
     * A position naming a missing layer means the top.
     */
    private fun indexOf(position: LayerPosition?): Int =
        position?.run { below?.let(::index) ?: above?.let(::index)?.plus(1) ?: at } ?: layers.size

    /**
     * Called once a style has loaded.
     */
    public fun interface OnStyleLoaded {
        public fun onStyleLoaded(style: Style)
    }
}
