/*
 * Robolectric tests of the map through MapHarness, which supplies the map, its style, the Mapbox
 * map and a test scheduler. They cover: layer order by slot in the style; rejection of a second
 * location layer; disposal of replaced and removed sources; the loaded event waiting for sources;
 * the animator waiting for loading tiles; and camera moves, fits and zoom events.
 */
package com.weather.pangea.map

import com.mapbox.geojson.Point as GeoJson
import com.weather.pangea.core.Padding
import com.weather.pangea.core.Point
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.layer.location.LocationLayer
import com.weather.pangea.mapbox.MapHarness
import com.weather.pangea.source.Source
import com.weather.pangea.source.pt
import com.weather.pangea.time.TimeSpan
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.CompletableDeferred
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapViewportTest {
    private val h = MapHarness()
    private val map = h.map
    /**
     * A minimal source whose readiness the test controls, since ready calls the protected
     * markReady.
     */
    private class S : Source("s") { fun ready() = markReady() }
    /**
     * Style layer ids start with the layer name and an underscore, as in B_geometries_circle, so
     * this gives layer names in style order; the assertions expect one style layer per map layer
     * here.
     */
    private fun order() = h.style.styleLayers.map { it.id.substringBefore('_') }
    /**
     * Mapbox points take longitude first, so the GeoPoint's parts are swapped into fromLngLat.
     */
    private fun pixel(p: GeoPoint) = h.mapbox.pixelForCoordinate(GeoJson.fromLngLat(p.longitude, p.latitude))

    @Test
    fun layersKeepSlotOrderInStyle() {
        h.features = setOf(pt("a", 10.0, 10.0))
        // Harness layers are added in turn, so the starting order is A, B, C.
        val (a, b, c) = listOf("A", "B", "C").map { h.layer(it).also { l -> map.layers.add(l) } }
        h.idle()
        assertEquals(listOf("A", "B", "C"), order())
        // Arranging A to index 2 moves it last: B, C, A.
        map.layers.arrange(a, 2)
        assertEquals(listOf("B", "C", "A"), order())
        // The bottom slot moves B to the end of the style list (C, A, B); C moved there next lands
        // after B, giving A, B, C, and the style layer's slot property reads bottom.
        b.slot = LayerSlot.BOTTOM
        assertEquals(listOf("C", "A", "B"), order())
        c.slot = LayerSlot.BOTTOM
        assertEquals(listOf("A", "B", "C"), order())
        assertEquals("bottom", h.style.getStyleLayerProperty("B_geometries_circle", "slot"))
        // Removing a layer also removes its style source.
        map.layers.remove(c)
        assertEquals(listOf("A", "B"), order())
        assertFalse(h.style.styleSourceExists("C_geometries"))
    }

    @Test
    fun secondLocationLayerThrows() {
        val first = LocationLayer()
        map.layers.add(first)
        // A second LocationLayer is rejected with IllegalStateException, and only the first stays
        // registered.
        assertThrows(IllegalStateException::class.java) { map.layers.add(LocationLayer()) }
        assertEquals(listOf(first), map.layers.items.values.toList())
    }

    @Test
    fun replacedAndRemovedSourcesAreDisposed() {
        val (first, second) = S() to S()
        // Adding under an id already in use disposes the replaced source; adding the same instance
        // again leaves it alive.
        map.sources.add("s", first)
        map.sources.add("s", second)
        map.sources.add("s", second)
        assertTrue(first.isDisposed)
        assertFalse(second.isDisposed)
        // Removing by id disposes the source.
        map.sources.remove(listOf("s"))
        assertTrue(second.isDisposed)
    }

    @Test
    fun loadedOnlyWhenLayersAndSourcesAreDone() {
        var loaded = 0
        map.loaded.subscribe { loaded++ }
        val s = S()
        map.sources.add("s", s)
        map.layers.add(h.layer())
        h.idle()
        // Layers are idle but the source is not ready, so loaded has not fired; it fires once, at
        // the moment the source becomes ready.
        assertEquals(0, loaded)
        s.ready()
        assertEquals(1, loaded)
    }

    @Test
    fun frameChangeWaitsForLoadingLayers() {
        // Two frame times one minute apart, stepped every 10 seconds by the harness's animator.
        val times = listOf(Instant.fromEpochSeconds(0), Instant.fromEpochSeconds(60))
        val t = MapHarness(times, TimeSpan(10.seconds))
        val gate = CompletableDeferred<Unit>()
        // The layer's tile loader suspends on gate, so the tile stays loading until the test
        // completes it.
        t.map.layers.add(t.layer(source = t.source { gate.await(); it.changeData(emptySet()).changeState(TileState.LOADED) }))
        // After the scheduler advances, the frame is still the first time while the tile is
        // blocked; completing the gate lets the second time commit.
        t.d.scheduler.advanceTimeBy(1001)
        t.d.scheduler.runCurrent()
        assertEquals(times[0], t.map.animator.currentTime)
        gate.complete(Unit)
        t.d.scheduler.runCurrent()
        assertEquals(times[1], t.map.animator.currentTime)
    }

    @Test
    fun movePlacesPointAtOriginPlusOffsetAtClampedZoom() {
        val p = GeoPoint(30.0, 40.0)
        // The expected pixel is origin plus offset: x is 50 + 10 = 60 and y is 60 + (-20) = 40.
        map.move(ViewOptions(p, zoomLevel = 30.0, pitch = 100.0, origin = Point(50.0, 60.0), offset = Point(10.0, -20.0)))
        assertEquals(60.0, pixel(p).x, 1e-3)
        assertEquals(40.0, pixel(p).y, 1e-3)
    }

    @Test
    fun fitPlacesBoundsInPaddedArea() {
        val b = GeoBounds(GeoPoint(30.0, -110.0), GeoPoint(45.0, -90.0))
        var ended = false
        // The callback must report true before fit returns; the west edge is expected at x 50, the
        // east edge at x 226 and the vertical middle at y 138.
        map.fit(b, Padding(50.0, 40.0, 30.0, 20.0), AnimationOptions(flying = true)) { ended = it }
        assertTrue(ended)
        assertEquals(50.0, pixel(b.southWest).x, 1e-6)
        assertEquals(226.0, pixel(b.northEast).x, 1e-6)
        assertEquals(138.0, (pixel(b.southWest).y + pixel(b.northEast).y) / 2, 1e-6)
    }

    @Test
    fun zoomedAtMoveEndOnlyWhenZoomChanges() {
        val zooms = mutableListOf<Double>()
        map.zoomed.subscribe { zooms += it }
        map.center(GeoPoint(10.0, 10.0))
        // Centering alone emits no zoomed event, and zooming twice to 5 emits only one.
        map.zoom(5.0)
        map.zoom(5.0)
        assertEquals(listOf(5.0), zooms)
    }
}
