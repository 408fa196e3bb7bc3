/*
 * Tests a FeatureLayer on a MapboxViewport built by MapHarness: each test sets the harness
 * features, adds a layer, runs the test dispatcher until idle, then reads back the GeoJSON that
 * landed in the layer's style source. Each test changes one input (filterer, clustering, camera,
 * zoom range, expiry, styler or activation) and checks the rendered features or style layers. Work
 * that goes through the dispatcher shows only after h.idle(), so most changes are followed by that
 * call.
 */
package com.weather.pangea.mapbox

import com.weather.pangea.data.Feature
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.feature.DefaultFeatureStyler
import com.weather.pangea.layer.feature.FeatureFilterer
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.source.pt
import kotlin.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeatureLayerOnMapTest {
    private val h = MapHarness()
    /**
     * Adds the layer to the map, then idles so its tiles load and render before any assertion; it
     * returns the same layer so tests can chain on it.
     */
    private fun <T : Layer> show(l: T) = l.also { h.map.layers.add(it); h.idle() }

    @Test
    fun featuresReachStyleSourceAsGeoJson() {
        h.features = setOf(pt("a", 10.0, 10.0), line("l", GeoPoint(0.0, 0.0), GeoPoint(5.0, 5.0)))
        val l = show(h.layer())
        // sortedDescending puts "Point" before "LineString" ('P' sorts after 'L'), so the check
        // does not depend on the order the layer writes its features.
        assertEquals(listOf("Point", "LineString"), h.features(l).map { it.geometry()!!.type() }.sortedDescending())
        // The harness's default layer id is "f", so the style layer ids are "f_geometries_line"
        // and "f_geometries_circle", with the line layer added first.
        assertEquals(listOf("f_geometries_line", "f_geometries_circle"), h.style.styleLayers.map { it.id })
    }

    @Test
    fun filtererAndClusteringChangeSource() {
        // Point c is far from a and b and is also the one the filterer drops, leaving the two
        // close points to cluster.
        h.features = setOf(pt("a", 10.0, 10.0), pt("b", 10.5, 10.5), pt("c", -40.0, -100.0))
        val l = show(h.layer(filterer = object : FeatureFilterer {
            override fun filterFeatures(features: List<Feature>) = features.filter { it.id != "c" }
        }))
        assertEquals(listOf("circle", "circle"), h.kinds(l))
        l.clusterEnabled = true
        h.idle()
        // With clustering on, a and b merge into one cluster, drawn as one circle plus one text
        // label.
        assertEquals(listOf("circle", "text"), h.kinds(l))
        // The cluster label's "text" property holds the member count, 2 here.
        assertEquals("2", h.features(l).firstNotNullOf { it.getStringProperty("text") })
        l.clusterEnabled = false
        h.idle()
        assertEquals(listOf("circle", "circle"), h.kinds(l))
    }

    @Test
    fun onlyFeaturesInVisibleTilesAreStyled() {
        // Only a sits at the camera centre set below; b and c lie outside the area a 256 px view
        // shows at zoom 5.
        h.features = setOf(pt("a", 5.0, 5.0), pt("b", -40.0, -40.0), pt("c", 60.0, 50.0))
        h.map.center(GeoPoint(5.0, 5.0))
        h.map.zoom(5.0)
        val styled = mutableListOf<String>()
        val l = show(h.layer(styler = { styled += it.id; DefaultFeatureStyler.style(it) }))
        // The styler records each feature it is asked to style, which proves features outside the
        // visible tiles never reach it.
        assertEquals(listOf("a"), styled)
        assertEquals(1, h.features(l).size)
    }

    @Test
    fun overlayZoomRangeFollowsMapZoomWithoutRestyle() {
        h.features = setOf(pt("a", 10.0, 10.0))
        var styled = 0
        // The overlay's zoomRange of 0..0 admits only the map's starting zoom 0. Zooming to 1 must
        // drop it from the source without calling the styler again.
        val l = show(h.layer(styler = { styled++; listOf(CircleOverlay(it.geometry as GeoPoint, 5.0, 0, 0, 1.0).apply { zoomRange = 0..0 }) }))
        assertEquals(1, h.features(l).size)
        h.map.zoom(1.0)
        h.idle()
        assertEquals(0, h.features(l).size)
        assertEquals(1, styled)
    }

    @Test
    fun zoomOutsideRangeHides() {
        h.features = setOf(pt("a", 10.0, 10.0))
        // A layer zoom range of 0.0..3.0 covers the start zoom 0 but not zoom 5.
        val l = show(h.layer(zoomRange = 0.0..3.0))
        assertEquals(1, h.features(l).size)
        h.map.zoom(5.0)
        h.idle()
        assertEquals(0, h.features(l).size)
    }

    @Test
    fun expiredFeaturesLeave() {
        // Feature e expires at epoch 0, long before now, so the update(true) below removes it.
        h.features = setOf(pt("a", 10.0, 10.0), pt("e", 20.0, 20.0, Instant.fromEpochSeconds(0)))
        val l = show(h.layer())
        val expired = l.currentOverlays.single { it.feature?.id == "e" }
        l.update(true)
        h.idle()
        assertEquals(1, h.features(l).size)
        // Once its feature expires, the overlay that showed it is left with no feature.
        assertNull(expired.feature)
    }

    @Test
    fun restyleUsesCurrentStyler() {
        h.features = setOf(pt("a", 10.0, 10.0))
        var radius = 5.0
        // The styler reads the captured radius on each call, so restyle picks up the new value. No
        // idle follows restyle, so the new radius must be in the source as soon as the call
        // returns.
        val l = h.layer(styler = { listOf(CircleOverlay(it.geometry as GeoPoint, radius, 0, 0, 1.0)) })
        show(l)
        radius = 9.0
        l.restyle()
        assertEquals(9.0, h.features(l).single().getNumberProperty("radius").toDouble(), 0.0)
    }

    @Test
    fun deactivateStopsUpdates() {
        h.features = setOf(pt("a", 10.0, 10.0))
        val l = h.layer()
        h.map.layers.add(l)
        // The layer is deactivated before the dispatcher runs, so nothing loads and the style
        // source has no "data" property yet.
        l.deactivate()
        h.idle()
        assertNull(h.data(l))
        l.activate()
        h.idle()
        assertEquals(1, h.features(l).size)
    }
}
