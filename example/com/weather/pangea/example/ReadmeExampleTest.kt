package com.weather.pangea.example

import android.os.Looper
import com.mapbox.geojson.Point as LngLat
import com.mapbox.maps.MapboxMap
import com.weather.pangea.core.Bounds
import com.weather.pangea.data.Feature
import com.weather.pangea.data.PointFeature
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.geoBoundsFromPoints
import com.weather.pangea.layer.feature.FeatureLayer
import com.weather.pangea.map.MapViewportOptions
import com.weather.pangea.map.ViewOptions
import com.weather.pangea.mapbox.MapboxViewport
import com.weather.pangea.renderer.GridTileLayer
import com.weather.pangea.renderer.LayerIO
import com.weather.pangea.source.feature.FeatureSource
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README example: the host's part of showing features on a Mapbox map, and a renderer layer
 * hosted by the map's style. Everything runs on the main looper, which [idle] drains.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExampleTest {
    /**
     * Runs the tasks queued on the main looper; the layer's work, posted to Dispatchers.Main,
     * waits until this is called.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun runExample() {
        // The host's map (here the stand-in) and the viewport on it.
        val mapboxMap = MapboxMap(800.0, 600.0, 1.0)
        val viewport = MapboxViewport(mapboxMap, MapViewportOptions())

        // A tiled source: the loader (a server call in an app) fills each tile with features.
        val denver = GeoPoint(39.74, -104.99)
        // A line feature; its bounds come from its points without the eastward shift, since the
        // road does not cross the antimeridian.
        val road = listOf(denver, GeoPoint(38.83, -104.82))
        val source = FeatureSource("cities", { tile ->
            tile.changeData(
                setOf(
                    PointFeature("denver", denver),
                    PointFeature("boulder", GeoPoint(40.01, -105.27)),
                    PointFeature("kansas-city", GeoPoint(39.10, -94.58)),
                    Feature("i-25", road, road.geoBoundsFromPoints(false))
                )
            ).changeState(TileState.LOADED)
        })
        // Clustering joins Denver and Boulder; processing stays on the main thread here.
        val layer = FeatureLayer(source, clusterEnabled = true, id = "cities", backgroundContext = Dispatchers.Main)
        viewport.layers.add(layer)

        // Moving the viewport asks the source for tiles, and idle runs the queued loading and
        // processing before the style source is read.
        viewport.move(ViewOptions(geoCenter = GeoPoint(39.5, -100.0), zoomLevel = 4.0))
        idle()
        val style = mapboxMap.style!!
        // The assertion at the end checks that this data holds at least one feature.
        val json = style.getStyleSourceProperty("cities_geometries", "data").toString()
        println("GeoJSON in the style source:\n$json")

        // LngLat takes longitude first, so -94.58 comes before 39.10.
        val pixel = mapboxMap.pixelForCoordinate(LngLat.fromLngLat(-94.58, 39.10))
        // A 10 by 10 pixel box centred on that pixel, so an overlay drawn a few pixels off still
        // counts.
        val box = Bounds(pixel.x - 5, pixel.y - 5, pixel.x + 5, pixel.y + 5)
        layer.adapter!!.findOverlays(box) { found ->
            val at = "(%.0f, %.0f)".format(pixel.x, pixel.y)
            println("Overlays at $at: " + found.map { "${it::class.simpleName} ${it.id} of ${it.feature?.id}" })
        }

        // A renderer layer given to the style as a custom layer, with a property set and read back.
        val grid = GridTileLayer(object : LayerIO {})
        style.addStyleCustomLayer("grid", grid, null)
        // Set after the layer is added; the read below goes through the style, so it shows the
        // style holds this same object.
        grid.opacity = 0.5f
        println("Style layers: ${style.styleLayers.map { "${it.id} (${it.type})" }}")
        println("Grid layer opacity: ${(style.getStyleLayerProperty("grid", "host") as GridTileLayer).opacity}")

        assertTrue(json.contains("\"features\":[{"))
        // Disposing the viewport ends what the layers set up.
        viewport.dispose()
    }
}
