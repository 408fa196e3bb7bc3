package com.weather.pangea.mapbox

import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point as GeoJsonPoint
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.RenderedQueryOptions
import com.mapbox.maps.ScreenBox
import com.mapbox.maps.ScreenCoordinate
import com.mapbox.maps.Style
import com.weather.pangea.core.Bounds
import com.weather.pangea.core.Disposable
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.core.Point
import com.weather.pangea.core.Size
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.MercatorProjection
import com.weather.pangea.geography.TileScheme
import com.weather.pangea.geography.geoBoundsFromPoints
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.layer.overlay.ShapeLayer
import com.weather.pangea.map.AnimationOptions
import com.weather.pangea.map.MapBehaviors
import com.weather.pangea.map.MapRegion
import com.weather.pangea.map.MapTouch
import com.weather.pangea.map.MapViewport
import com.weather.pangea.map.MapViewportOptions
import com.weather.pangea.map.Tile
import com.weather.pangea.mapbox.overlay.MapboxShapeAdapter
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.pow

/**
 * A [MapViewport] on a Mapbox map: the [region] follows its camera, the basemap is its style, and
 * each [ShapeLayer] is drawn by a [MapboxShapeAdapter] whose style layers are kept in slot order.
 */
public abstract class AbstractMapboxViewport(
    protected val mapboxMap: MapboxMap,
    options: MapViewportOptions
) : MapViewport(mapboxMap.region(), options, mapboxMap.pixelRatio) {

    /**
     * The loaded style, `null` before one has loaded.
     */
    internal var mapboxStyle: Style? = mapboxMap.style
        private set

    /**
     * The fonts after the default font in the font stack of each text.
     */
    public var fonts: List<String> = emptyList()

    /**
     * The given behaviors are used as they are; a new MapBehaviors is made only when the options
     * hold none.
     */
    override val behaviors: MapBehaviors = options.behaviors ?: MapBehaviors()
    override val touch: MapTouch = MapTouch()
    override val size: Size get() = Size(mapboxMap.width, mapboxMap.height)
    override val zoomRange: DoubleRange get() = mapboxMap.getBounds().let { it.minZoom..it.maxZoom }
    override val pitchRange: DoubleRange get() = mapboxMap.getBounds().let { it.minPitch..it.maxPitch }

    /**
     * The adapters of each slot's layers, bottom to top; `null` for a layer without one.
     */
    private val slots = LayerSlot.entries.associateWith { mutableListOf<MapboxAdapter?>() }

    /**
     * Every camera change, animation frames included, recomputes the region. dispose() cancels
     * this subscription.
     */
    private val cameraSubscription = mapboxMap.subscribeCameraChanged { setRegionTo(mapboxMap.region()) }

    /**
     * This stays below the property initializers: the layer overrides read slots, which is null
     * until its initializer runs.
     */
    init {
        processOptions(options)
    }

    override fun jumpCamera(state: CameraState, callback: (Boolean) -> Unit) {
        // setCamera applies at once, so the moving state opens and closes around it, and the
        // callback always gets true.
        setMovingState(true)
        mapboxMap.setCamera(state.toCameraOptions())
        setMovingState(false)
        callback(true)
    }

    override fun flyCamera(state: CameraState, options: AnimationOptions, callback: (Boolean) -> Unit) =
        animateCamera(mapboxMap::flyTo, state, options, callback)

    override fun moveCamera(state: CameraState, options: AnimationOptions, callback: (Boolean) -> Unit) =
        animateCamera(mapboxMap::easeTo, state, options, callback)

    /**
     * Starts [animation] towards [state] over the [options]' duration; the view moves until it ends.
     */
    private fun animateCamera(
        animation: (CameraOptions, Long?, () -> Unit) -> Unit,
        state: CameraState,
        options: AnimationOptions,
        callback: (Boolean) -> Unit
    ) {
        // The moving state stays set until the animation's completion runs, and only then is the
        // callback called, always with true.
        setMovingState(true)
        // A missing duration is passed on as null.
        animation(state.toCameraOptions(), options.duration?.duration?.inWholeMilliseconds) {
            setMovingState(false)
            callback(true)
        }
    }

    private fun CameraState.toCameraOptions() = CameraOptions(
        GeoJsonPoint.fromLngLat(geoCenter.longitude, geoCenter.latitude),
        zoomLevel,
        bearing,
        pitch
    )

    override fun convertToGeo(point: Point): GeoPoint =
        mapboxMap.coordinateForPixel(ScreenCoordinate(point.x, point.y)).toGeoPoint()

    /**
     * Loads the style of the URI [basemap] and gives it to the adapters, bottom to top.
     */
    override fun changeBasemap(basemap: Any, callback: () -> Unit) {
        setBasemapChangingState(true)
        // The basemap's toString() is taken as the style URI.
        mapboxMap.loadStyle(basemap.toString()) { style ->
            mapboxStyle = style
            // mapboxStyle is assigned first, so anything reacting to the basemap change reads the
            // new style.
            setBasemapTo(basemap)
            setBasemapChangingState(false)
            // Slot order is kept because adapters get the style bottom to top. When each one
            // places its layers, none above it exist yet in the new style, so each lands on top.
            slots.values.forEach { adapters -> adapters.forEach { it?.mapboxStyle = style } }
            callback()
        }
    }

    /**
     * The [tileScheme] tiles covering the bounds of [region] at its zoom level floored into
     * [indexRange], after calling [set] with that zoom level, the scale of the tiles at it
     * (`2^(zoomLevel - z)`), the tile zoom z and the number of tiles across the world at z.
     */
    override fun calculateTiles(
        region: MapRegion,
        indexRange: IntRange,
        viewpointSize: Size,
        tileScheme: TileScheme,
        set: (Double, Double, Int, Int) -> Unit
    ): List<Tile> {
        // The zoom level is floored, then clamped into indexRange. For example, zoom 3.7 with
        // range 0..5 gives z = 3, count = 8 and scale 2^0.7 ≈ 1.62.
        val z = floor(region.zoomLevel).toInt().coerceIn(indexRange)
        val count = 1 shl z
        set(region.zoomLevel, 2.0.pow(region.zoomLevel - z), z, count)
        val (southWest, northEast) = region.bounds
        // These are the northwest and southeast corners. Pixel y grows southwards, so north is the
        // smaller y. With tile size 1 the values are in tile units, 0 to count.
        val (west, north) = MercatorProjection.convertToPixel(GeoPoint(northEast.latitude, southWest.longitude), z.toDouble(), 1)
        val (east, south) = MercatorProjection.convertToPixel(GeoPoint(southWest.latitude, northEast.longitude), z.toDouble(), 1)
        // The end is ceiled and then reduced by 1, so an edge on a tile boundary adds no extra
        // tile. For example, 2.3..4.6 and 2.0..5.0 both give 2..4. Both ends are clamped to the
        // world's tiles.
        fun indices(from: Double, to: Double) = floor(from).toInt().coerceIn(0, count - 1)..(ceil(to).toInt() - 1).coerceIn(0, count - 1)
        return indices(north, south).flatMap { y ->
            indices(west, east).map { x -> Tile(x, if (tileScheme == TileScheme.TMS) count - 1 - y else y, z) }
        }
    }

    override fun initializeLayerForMap(layer: Layer) {
        // The adapter is attached before the base initialization runs, so addLayer can find it.
        if (layer is ShapeLayer) layer.adapter = MapboxShapeAdapter(this, layer)
        super.initializeLayerForMap(layer)
    }

    override fun addLayer(layer: Layer, index: Int, slot: LayerSlot) {
        val adapter = (layer as? ShapeLayer)?.adapter as? MapboxAdapter
        // Non-shape layers keep a null entry, so list indices match the layer's index within its
        // slot.
        slots.getValue(slot).add(index, adapter)
        // The Mapbox slot is the lowercase entry name, such as "bottom".
        adapter?.layerSlot = slot.name.lowercase()
        // This can be null before a style loads; changeBasemap hands the style over later.
        adapter?.mapboxStyle = mapboxStyle
    }

    /**
     * The adapter is disposed only if it is Disposable, and it is detached from its layer.
     */
    override fun removeLayer(layer: Layer, index: Int, slot: LayerSlot) {
        (slots.getValue(slot).removeAt(index) as? Disposable)?.dispose()
        (layer as? ShapeLayer)?.adapter = null
    }

    override fun arrangeLayer(layer: Layer, index: Int, toIndex: Int, slot: LayerSlot) {
        // toIndex is applied after the removal, to the shortened list.
        slots.getValue(slot).let { it.add(toIndex, it.removeAt(index)) }
    }

    override fun moveLayer(layer: Layer, fromSlot: LayerSlot, index: Int, toSlot: LayerSlot, toIndex: Int) {
        val adapter = slots.getValue(fromSlot).removeAt(index)
        slots.getValue(toSlot).add(toIndex, adapter)
        // The adapter keeps its style; only its Mapbox slot changes.
        adapter?.layerSlot = toSlot.name.lowercase()
    }

    /**
     * The lowest layer of [style] above [node] in its slot, if any.
     */
    internal fun styleLayerAbove(node: LayerNode, style: Style): String? = slots.values.firstNotNullOfOrNull { adapters ->
        adapters.dropWhile { it?.layerNode !== node }.drop(1)
            .flatMap { it?.layerNode?.identifiers.orEmpty() }
            .firstOrNull(style::styleLayerExists)
    }

    /**
     * Calls [callback] with the features of the style layers [layerIds] drawn within the screen [bounds].
     */
    public fun queryVisibleFeatures(bounds: Bounds, layerIds: List<String>, callback: (List<Feature>) -> Unit): Disposable {
        // The screen box runs from the top-left corner to the bottom-right corner of bounds.
        val request = mapboxMap.queryRenderedFeatures(
            ScreenBox(ScreenCoordinate(bounds.left, bounds.top), ScreenCoordinate(bounds.right, bounds.bottom)),
            RenderedQueryOptions(layerIds)
        ) { found -> callback(found.map { it.feature }) }
        return object : Disposable {
            override var isDisposed = false

            override fun dispose() {
                isDisposed = true
                // Disposing cancels the pending query.
                request.cancel()
            }
        }
    }

    override fun dispose() {
        super.dispose()
        // The camera subscription outlives the base disposal by one step, so region updates run
        // until here.
        cameraSubscription.cancel()
    }
}

/**
 * GeoPoint takes latitude first, while GeoJSON stores longitude first.
 */
private fun GeoJsonPoint.toGeoPoint() = GeoPoint(latitude(), longitude())

/**
 * The region of the camera; its bounds hold the four corners of the view.
 */
private fun MapboxMap.region(): MapRegion {
    // With bearing or pitch, the view is not a north-up rectangle, so all four corners go into the
    // bounds.
    val corners = listOf(0.0 to 0.0, width to 0.0, 0.0 to height, width to height)
        .map { (x, y) -> coordinateForPixel(ScreenCoordinate(x, y)).toGeoPoint() }
    return with(cameraState) { MapRegion(center.toGeoPoint(), zoom, bearing, pitch, corners.geoBoundsFromPoints(false)) }
}
