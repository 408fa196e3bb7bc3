/*
 * Draws a shape layer's overlays on a Mapbox map by serializing each visible overlay into a
 * GeoJSON FeatureCollection that feeds one GeometrySource. DataDrivenLayers, rebuilt whenever a
 * style is assigned, style that source. renderOverlays sets the active overlay set and rebuilds
 * the collection. updateOverlay and removeOverlay only drop cached feature JSON, so the next
 * rebuild serializes those overlays again. The init subscriptions keep the shared layerProperties
 * object in step with the layer.
 */
package com.weather.pangea.mapbox.overlay

import com.weather.pangea.core.Bounds
import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.Disposable
import com.weather.pangea.core.PropertyDelegates
import com.weather.pangea.core.nullableSubscribe
import com.weather.pangea.layer.overlay.ShapeAdapter
import com.weather.pangea.layer.overlay.ShapeLayer
import com.weather.pangea.mapbox.AbstractMapboxViewport
import com.weather.pangea.mapbox.LayerGroup
import com.weather.pangea.mapbox.LayerNode
import com.weather.pangea.mapbox.MapboxAdapter
import com.weather.pangea.overlay.Overlay
import kotlin.properties.Delegates

internal class MapboxShapeAdapter(val map: AbstractMapboxViewport, val layer: ShapeLayer) : ShapeAdapter, MapboxAdapter, Disposable {

    override var isDisposed: Boolean = false
        private set

    /**
     * While no style is set, layers is null and the slot is only stored; the style observer
     * applies it once layers exist.
     */
    override var layerSlot: String? by PropertyDelegates.onChanged(null) { layers?.setSlot(it) }

    private var layers: DataDrivenLayers? = null
    private val disposables = CompositeDisposable()
    private val layerGroup = LayerGroup()
    override val layerNode: LayerNode
        get() = layerGroup

    /**
     * Holds each overlay's serialized feature JSON so unchanged overlays are not converted again
     * on every rebuild; an entry goes away only through updateOverlay or removeOverlay.
     */
    private val overlayMap = mutableMapOf<Overlay, CharSequence>()

    /**
     * A new style discards the old layers and builds fresh ones on the same source id and layer
     * group. The stored slot and properties are replayed because they may have changed while no
     * layers existed. A null style leaves layers null, so later property pushes do nothing until a
     * style returns.
     */
    override var mapboxStyle: com.mapbox.maps.Style? by Delegates.observable(null) { _, _, style ->
        layers = style?.let { DataDrivenLayers(it, source.id, layerGroup, map) }
        layers?.run { setSlot(layerSlot); updateLayerProperties(layerProperties) }
    }

    private val source: GeometrySource = GeometrySource("${layer.id}_geometries", map)

    private var activeOverlays: Collection<Overlay> = listOf()

    /**
     * Seeded from the layer's current values. Both the change subscriptions and processOverlay
     * then change this one instance in place.
     */
    private val layerProperties = with(layer) {
        OverlayLayerProperties(
            layerOpacity = opacity,
            layerFadeIn = fadeIn,
            layerFadeOut = fadeOut,
            imageOverlapEnabled = imageOverlapEnabled,
            textOverlapEnabled = textOverlapEnabled,
            imageCollisionPadding = imageCollisionPadding,
            textCollisionPadding = textCollisionPadding,
            pitchAlignment = pitchAlignment,
            pitchScale = pitchScale,
            rotationAlignment = rotationAlignment,
            textKeepUpright = textLineUpright,
            textLineRepeat = textLineRepeat,
            textLineCentered = textLineCentered,
            circleScale = circleScale,
            lineScale = lineScale,
            imageScale = imageScale,
            textScale = textScale,
            polygonScale = polygonScale
        )
    }

    init {
        // The arrangement is passed to the current layers only; an arrangement sent while layers
        // is null is not replayed later.
        disposables += layer.arranged.subscribe { layers?.reorderLayers(it) }
        with(layer) {
            // Every handler below stores the new value first and then pushes the whole property
            // set. A change that arrives with no style is therefore kept for the next style.
            disposables += effectiveOpacityChanged.subscribe { layerProperties.layerOpacity = it; layers?.updateLayerProperties(layerProperties) }
            disposables += fadeInChanged.nullableSubscribe { layerProperties.layerFadeIn = it; layers?.updateLayerProperties(layerProperties) }
            disposables += fadeOutChanged.nullableSubscribe { layerProperties.layerFadeOut = it; layers?.updateLayerProperties(layerProperties) }
            disposables += imageOverlapEnabledChanged.subscribe { layerProperties.imageOverlapEnabled = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textOverlapEnabledChanged.subscribe { layerProperties.textOverlapEnabled = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textCollisionPaddingChanged.subscribe { layerProperties.textCollisionPadding = it; layers?.updateLayerProperties(layerProperties) }
            disposables += imageCollisionPaddingChanged.subscribe { layerProperties.imageCollisionPadding = it; layers?.updateLayerProperties(layerProperties) }
            disposables += pitchAlignmentChanged.subscribe { layerProperties.pitchAlignment = it; layers?.updateLayerProperties(layerProperties) }
            disposables += pitchScaleChanged.subscribe { layerProperties.pitchScale = it; layers?.updateLayerProperties(layerProperties) }
            disposables += rotationAlignmentChanged.subscribe { layerProperties.rotationAlignment = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textLineUprightChanged.subscribe { layerProperties.textKeepUpright = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textLineRepeatChanged.subscribe { layerProperties.textLineRepeat = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textLineCenteredChanged.subscribe { layerProperties.textLineCentered = it; layers?.updateLayerProperties(layerProperties) }
            disposables += circleScaleChanged.subscribe { layerProperties.circleScale = it; layers?.updateLayerProperties(layerProperties) }
            disposables += lineScaleChanged.subscribe { layerProperties.lineScale = it; layers?.updateLayerProperties(layerProperties) }
            disposables += imageScaleChanged.subscribe { layerProperties.imageScale = it; layers?.updateLayerProperties(layerProperties) }
            disposables += textScaleChanged.subscribe { layerProperties.textScale = it; layers?.updateLayerProperties(layerProperties) }
            disposables += polygonScaleChanged.subscribe { layerProperties.polygonScale = it; layers?.updateLayerProperties(layerProperties) }
        }
    }

    private fun processOverlays() {

        // Snapshot to detect property changes made while processing the overlays
        val expectedLayerProperties = layerProperties.copy()

        // Zoom is truncated, so at 5.9 an overlay whose zoomRange starts at 6 stays hidden until
        // zoom reaches 6.0.
        val currentZoom = map.zoomLevel.toInt()

        val json = JsonObjectDsl()
        json.with("type", "FeatureCollection")
        json.appendFieldName("features").appendStartArray()
        val features = json.arrayDsl
        var hasFeatures = false
        activeOverlays.asSequence().filter { it.isVisible && currentZoom in it.zoomRange }.forEach {
            layerProperties.processOverlay(it)
            // Only the first conversion of an overlay reads map.fonts; later rebuilds reuse the
            // cached string even if fonts change.
            features.appendLiteral(overlayMap.getOrPut(it) { it.toMapbox(map.fonts, "Open Sans") })
            hasFeatures = true
        }
        // The features array is closed on the raw result builder before create() builds the final
        // collection text.
        json.resultBuilder.appendEndArray().append(',')
        val collection = json.create()

        // Properties are pushed before the features are replaced. If nothing passed the filter,
        // null is sent to the source instead of an empty collection.
        if (expectedLayerProperties != layerProperties)
            layers?.updateLayerProperties(layerProperties)
        source.updateFeatures(if (hasFeatures) collection else null)
    }

    /**
     * Only invalidates the cache. The new look appears after the next processUpdates or
     * renderOverlays.
     */
    override fun updateOverlay(overlay: Overlay) {
        overlayMap.remove(overlay)
    }

    override fun removeOverlay(overlay: Overlay) {
        overlayMap.remove(overlay)
    }

    override fun processUpdates() {
            processOverlays()
    }

    override fun renderOverlays(overlays: Set<Overlay>) {
        activeOverlays = overlays
        processOverlays()
    }

    override fun processZoomChange() = processOverlays()

    override fun findOverlays(bounds: Bounds, callback: (List<Overlay>) -> Unit): Disposable {
        // The query covers only this adapter's Mapbox layers. Matching feature ids are
        // deduplicated, so an overlay hit by several features is reported once, and ids not in
        // activeOverlays are dropped.
        return map.queryVisibleFeatures(bounds, layerGroup.layers.map { it.identifier }) {
            callback.invoke(it.asSequence().map { it.id() }.distinct().mapNotNull { id -> activeOverlays.find { it.id == id } }.toList())
        }
    }

    /**
     * Subscriptions are disposed first, so no property handler can reach layers while they are
     * being torn down.
     */
    override fun dispose() {
        isDisposed = true
        disposables.dispose()
        layerGroup.clear()
        layers = null
        source.dispose()
    }
}
