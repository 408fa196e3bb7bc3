package com.weather.pangea.mapbox

import com.mapbox.maps.Style

/**
 * A [LayerNode] of the style [layers] that its owner adds, bottom to top.
 */
internal class LayerGroup : LayerNode {
    /**
     * Owners keep this list bottom to top, and identifiers follows its order.
     */
    val layers = mutableListOf<StyleLayer>()

    override val identifiers: List<String> get() = layers.map { it.identifier }

    /**
     * Removes the layers from their styles and from this group.
     */
    fun clear() {
        // Each layer is removed from the style it was added to, which can be an earlier style than
        // the current one.
        layers.forEach { it.style.removeStyleLayer(it.identifier) }
        layers.clear()
    }

    /**
     * The style layer [identifier] in [style].
     */
    class StyleLayer(val identifier: String, val style: Style)
}
