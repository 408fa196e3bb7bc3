package com.weather.pangea.mapbox.overlay

import com.mapbox.maps.LayerPosition
import com.mapbox.maps.Style
import com.weather.pangea.core.StackArrangedEvent
import com.weather.pangea.layer.Layer
import com.weather.pangea.mapbox.AbstractMapboxViewport
import com.weather.pangea.mapbox.LayerGroup

/**
 * The Mapbox layers of [style] that draw the GeoJSON source [sourceId], one per layer type in use
 * (bottom to top: fill, line, circle, symbol), styled by the features' properties. They are kept in
 * [group], which starts cleared, at their layer's place among the layers of [map].
 */
internal class DataDrivenLayers(
    private val style: Style,
    private val sourceId: String,
    private val group: LayerGroup,
    private val map: AbstractMapboxViewport
) {
    private var slot: String? = null

    init {
        // This drops layers the group held from an earlier style, so the group holds only this
        // style's layers.
        group.clear()
    }

    fun setSlot(slot: String?) {
        this.slot = slot
        // Changing slot changes which style layers are above, so the layers are placed again.
        group.layers.forEach { style.setStyleLayerProperty(it.identifier, "slot", slot) }
        place()
    }

    /**
     * Moves the layers to the place in their slot that [event] moved their layer to.
     */
    fun reorderLayers(event: StackArrangedEvent<Layer>) = place()

    /**
     * Adds the layers of the types in use that are missing and sets the values of [properties] on all.
     */
    fun updateLayerProperties(properties: OverlayLayerProperties) {
        // KINDS fixes the stacking order as fill, line, circle, symbol, whatever order
        // overlayKinds holds.
        val kinds = KINDS.filter { it in properties.overlayKinds }
        // Layers are added top-down, each below the one added before it. For example, with fill
        // and line, line goes below the layer above the group, then fill goes below line.
        var below = map.styleLayerAbove(group, style)
        kinds.asReversed().forEach { kind ->
            val id = "${sourceId}_$kind"
            // An existing layer is neither moved nor re-added. Its id is still taken as the next
            // anchor.
            if (!style.styleLayerExists(id)) {
                style.addStyleLayer(
                    mapOf("id" to id, "type" to kind, "source" to sourceId, "slot" to slot, "filter" to FILTERS[kind]),
                    LayerPosition(null, below, null)
                )
            }
            below = id
        }
        group.layers.clear()
        // The group is rebuilt from the kinds in use, bottom to top.
        kinds.mapTo(group.layers) { LayerGroup.StyleLayer("${sourceId}_$it", style) }
        values(properties).forEach { (name, value) ->
            val kind = KINDS.find { name.startsWith(it) } ?: "symbol"
            // Values for a type not in use are skipped, since its layer was never added.
            if (kind in kinds) style.setStyleLayerProperty("${sourceId}_$kind", name, value)
        }
    }

    private fun place() {
        val below = map.styleLayerAbove(group, style)
        // Each layer is moved below the same anchor in bottom-to-top order, so each lands above
        // the one moved before it and the order holds. With a null anchor, they go to the top in
        // the same order.
        group.layers.forEach { style.moveStyleLayer(it.identifier, LayerPosition(null, below, null)) }
    }

    /**
     * The Mapbox layer properties of [properties]; "text-", "icon-" and "symbol-" ones belong to the
     * symbol layer.
     */
    private fun values(properties: OverlayLayerProperties): Map<String, Any?> = with(properties) {
        // Fade-in 3..5 gives {3: 0, 5: 1}, and fade-out 8..10 adds {8: 1, 10: 0}. On a shared zoom
        // the fade-out value wins. With no fade, the opacity is a constant 1.
        val fade = buildMap {
            layerFadeIn?.let { put(it.start, 0.0); put(it.endInclusive, 1.0) }
            layerFadeOut?.let { put(it.start, 1.0); put(it.endInclusive, 0.0) }
        }.ifEmpty { mapOf(0.0 to 1.0) }
        // For example, fade {3: 0, 5: 1} with layerOpacity 0.8 gives opacity 0 at zoom 3 and 0.8
        // at zoom 5, linear between them.
        val opacity = byZoom(fade) { fade.at(it) * layerOpacity }
        mapOf(
            "fill-color" to get("fillColor"),
            "fill-opacity" to opacity,
            "line-color" to get("strokeColor"),
            "line-width" to byZoom(lineScale.factors, polygonScale.factors) {
                // At each zoom of either scale, strokeWidth is multiplied by the polygon factor
                // for polygons and by the line factor otherwise.
                listOf(
                    "*", get("strokeWidth"),
                    listOf("case", listOf("==", get("kind"), "polygon"), polygonScale.factors.at(it), lineScale.factors.at(it))
                )
            },
            "line-opacity" to opacity,
            "circle-radius" to byZoom(circleScale.factors) { listOf("*", get("radius"), circleScale.factors.at(it)) },
            "circle-color" to get("fillColor"),
            "circle-stroke-color" to get("strokeColor"),
            "circle-stroke-width" to get("strokeWidth"),
            "circle-opacity" to opacity,
            "circle-stroke-opacity" to opacity,
            "circle-pitch-alignment" to pitchAlignment,
            "circle-pitch-scale" to pitchScale,
            "text-field" to get("text"),
            "text-font" to get("font"),
            "text-size" to byZoom(textScale.factors) { listOf("*", get("size"), textScale.factors.at(it)) },
            "text-color" to get("fillColor"),
            "text-opacity" to opacity,
            "text-allow-overlap" to textOverlapEnabled,
            "text-padding" to textCollisionPadding,
            "text-pitch-alignment" to pitchAlignment,
            "text-rotation-alignment" to rotationAlignment,
            "text-keep-upright" to textKeepUpright,
            "icon-allow-overlap" to imageOverlapEnabled,
            "icon-padding" to imageCollisionPadding,
            "icon-size" to byZoom(imageScale.factors) { imageScale.factors.at(it) },
            "symbol-spacing" to textLineRepeat,
            "symbol-placement" to if (textLineCentered) "line-center" else "point"
        )
    }

    private companion object {
        /**
         * The features each layer type draws, by their "kind".
         */
        val FILTERS = mapOf(
            "fill" to listOf("==", get("kind"), "polygon"),
            "line" to listOf("in", get("kind"), listOf("literal", listOf("polyline", "polygon"))),
            "circle" to listOf("==", get("kind"), "circle"),
            "symbol" to listOf("==", get("kind"), "text")
        )
        /**
         * This order is the stacking order used by updateLayerProperties.
         */
        val KINDS = FILTERS.keys.toList()

        /**
         * This builds the Mapbox expression reading the feature property.
         */
        fun get(property: String) = listOf("get", property)

        /**
         * A Mapbox expression of [output] at each zoom level of [scales], linear between them.
         */
        fun byZoom(vararg scales: Map<Double, Double>, output: (Double) -> Any?): List<Any?> =
            listOf("interpolate", listOf("linear"), listOf("zoom")) +
                scales.flatMap { it.keys }.distinct().sorted().flatMap { listOf(it, output(it)) }

        /**
         * The value at [zoom], linear between the zoom levels around it and held beyond them.
         */
        fun Map<Double, Double>.at(zoom: Double): Double {
            // Below the lowest key, the value at the lowest key holds. An empty map throws from
            // keys.min(). For example, {2: 1, 6: 3} gives 1 at zoom 1.
            val lower = keys.filter { it <= zoom }.maxOrNull() ?: return getValue(keys.min())
            // Above the highest key, that key's value holds. For {2: 1, 6: 3}, zoom 8 gives 3 and
            // zoom 4 gives 2.
            val upper = keys.filter { it >= zoom }.minOrNull() ?: return getValue(lower)
            return if (upper == lower) getValue(lower)
            else getValue(lower) + (getValue(upper) - getValue(lower)) * (zoom - lower) / (upper - lower)
        }
    }
}
