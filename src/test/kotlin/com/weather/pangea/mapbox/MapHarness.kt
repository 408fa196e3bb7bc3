/*
 * Builds a 256 x 256 MapboxMap at pixel ratio 1, wraps it in a MapboxViewport, and makes
 * FeatureSource and FeatureLayer instances whose work runs on the one StandardTestDispatcher d.
 * Tests control all timing through idle(). The default loader reads features each time a tile
 * loads, so tests set it before the layer loads. data, features and kinds read back the GeoJSON in
 * the "<layer id>_geometries" style source.
 */
package com.weather.pangea.mapbox

import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.MapboxMap
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.geoBoundsFromPoints
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.feature.DefaultFeatureStyler
import com.weather.pangea.layer.feature.FeatureFilterer
import com.weather.pangea.layer.feature.FeatureLayer
import com.weather.pangea.layer.feature.FeatureStyler
import com.weather.pangea.map.AnimatorOptions
import com.weather.pangea.map.MapViewportOptions
import com.weather.pangea.source.feature.FeatureSource
import com.weather.pangea.time.TimeSpan
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.test.StandardTestDispatcher

/**
 * Builds a Feature whose geometry is the given points and whose bounds are computed from those
 * same points.
 */
internal fun line(id: String, vararg p: GeoPoint) = Feature(id, p.toList(), p.asIterable().geoBoundsFromPoints(false))

/** A 256 px [MapboxViewport] at zoom 0 whose layers and sources run on [d]; the animator runs on [d] only with [times]. */
internal class MapHarness(times: List<Instant> = emptyList(), timeout: TimeSpan = TimeSpan(5.seconds)) {
    val d = StandardTestDispatcher()
    val mapbox = MapboxMap(256.0, 256.0, 1.0)
    val map = MapboxViewport(mapbox, MapViewportOptions(
        animatorOptions = AnimatorOptions(null, times, TimeSpan(1.seconds), if (times.isEmpty()) StandardTestDispatcher() else d),
        loadingTimeout = timeout
    ))
    // The map starts with a style and replaces it on each style load, so the !! only guards
    // against a missing style.
    val style get() = mapbox.style!!
    var features = emptySet<Feature>()

    // By default every tile is handed the whole current features set and marked LOADED, whatever
    // the tile's bounds are.
    fun source(loader: suspend (DataTile) -> DataTile = { it.changeData(features).changeState(TileState.LOADED) }) =
        FeatureSource("s", loader, coroutineContext = d)

    fun layer(
        id: String = "f", cluster: Boolean = false, zoomRange: DoubleRange = Layer.DEFAULT_ZOOM_RANGE,
        filterer: FeatureFilterer? = null, styler: FeatureStyler = DefaultFeatureStyler, source: FeatureSource = source()
    ) = FeatureLayer(source, styler, filterer, clusterEnabled = cluster, id = id, zoomRange = zoomRange, backgroundContext = d, coroutineContext = d)

    // Runs every task queued on d, including tasks those tasks schedule, until none is left.
    fun idle() = d.scheduler.advanceUntilIdle()
    // Returns null until the layer has written data to its source.
    fun data(l: Layer) = style.getStyleSourceProperty("${l.id}_geometries", "data") as String?
    fun features(l: Layer) = FeatureCollection.fromJson(data(l)!!).features()!!
    // Sorted, so the order in which the layer writes its features does not matter.
    fun kinds(l: Layer) = features(l).map { it.getStringProperty("kind") }.sorted()
}
