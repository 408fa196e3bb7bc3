package com.weather.pangea.mapbox.overlay

import com.weather.pangea.core.DoubleRange
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.overlay.PolygonOverlay
import com.weather.pangea.overlay.PolylineOverlay
import com.weather.pangea.overlay.TextOverlay
import com.weather.pangea.visual.CircleScale
import com.weather.pangea.visual.ImageScale
import com.weather.pangea.visual.LineScale
import com.weather.pangea.visual.PolygonScale
import com.weather.pangea.visual.TextScale

/**
 * The layer-wide drawing values of a shape layer, and the Mapbox layer types ("fill", "line",
 * "circle", "symbol") that its overlays need.
 */
internal data class OverlayLayerProperties(
    var layerOpacity: Double,
    var layerFadeIn: DoubleRange?,
    var layerFadeOut: DoubleRange?,
    var imageOverlapEnabled: Boolean,
    var textOverlapEnabled: Boolean,
    var imageCollisionPadding: Double,
    var textCollisionPadding: Double,
    var pitchAlignment: String,
    var pitchScale: String,
    var rotationAlignment: String,
    var textKeepUpright: Boolean,
    var textLineRepeat: Double,
    var textLineCentered: Boolean,
    var circleScale: CircleScale,
    var lineScale: LineScale,
    var imageScale: ImageScale,
    var textScale: TextScale,
    var polygonScale: PolygonScale,
    var overlayKinds: Set<String> = emptySet()
) {
    /**
     * Adds the layer types that [overlay] needs; a polygon needs a fill and a line for its outline.
     */
    fun processOverlay(overlay: Overlay) {
        // The when is exhaustive over the sealed Overlay, so a new subclass does not compile until
        // it gets its layer types here.
        val kinds = when (overlay) {
            is PolygonOverlay -> setOf("fill", "line")
            is PolylineOverlay -> setOf("line")
            is CircleOverlay -> setOf("circle")
            is TextOverlay -> setOf("symbol")
        }
        // The set only grows. A new set is assigned only when a kind is missing, and removing
        // overlays never drops a kind.
        if (!overlayKinds.containsAll(kinds)) overlayKinds = overlayKinds + kinds
    }
}
