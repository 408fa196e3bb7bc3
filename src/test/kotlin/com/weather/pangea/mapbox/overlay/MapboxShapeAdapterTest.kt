/*
 * Calls the layer's shape adapter directly with overlay sets and checks the style source data, the
 * style layer properties, hit queries and what happens across basemap changes. The harness
 * dispatcher is never advanced here, so the checks see only what the adapter's own calls write at
 * once.
 */
package com.weather.pangea.mapbox.overlay

import com.weather.pangea.core.Bounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.mapbox.MapHarness
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.overlay.TextOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MapboxShapeAdapterTest {
    private val h = MapHarness()
    private val layer = h.layer().also { h.map.layers.add(it) }
    /**
     * The adapter is present once the layer is in the map's layers; the !! fails setup otherwise.
     */
    private val adapter = layer.adapter!!
    private fun circle(lat: Double = 0.0, lon: Double = 0.0) = CircleOverlay(GeoPoint(lat, lon), 5.0, 0, 0, 1.0)
    private fun ids() = h.features(layer).map { it.id() }

    @Test
    fun hiddenAndOutOfZoomOverlaysAreLeftOut() {
        val shown = circle()
        val hidden = circle().apply { isVisible = false }
        // A zoom range of 3..9 excludes the map's starting zoom 0.
        val far = circle().apply { zoomRange = 3..9 }
        adapter.renderOverlays(setOf(shown, hidden, far))
        assertEquals(listOf(shown.id), ids())
        // Each call replaces the whole rendered set, so rendering only a hidden overlay leaves the
        // source empty.
        adapter.renderOverlays(setOf(hidden))
        assertEquals(emptyList<String>(), ids())
    }

    @Test
    fun layerSettingsReachStyleLayers() {
        adapter.renderOverlays(setOf(circle()))
        layer.opacity = 0.5
        layer.slot = LayerSlot.MIDDLE
        val id = "${layer.id}_geometries_circle"
        // The circle-opacity value is an expression list whose last element is the layer opacity.
        // Both setters take effect in the style at once.
        assertEquals(0.5, (h.style.getStyleLayerProperty(id, "circle-opacity") as List<*>).last())
        assertEquals("middle", h.style.getStyleLayerProperty(id, "slot"))
    }

    @Test
    fun findOverlaysReturnsOverlaysUnderBounds() {
        val hit = circle()
        adapter.renderOverlays(setOf(hit, circle(40.0, 60.0), TextOverlay(GeoPoint(40.0, 60.0), "t", 0, 9.0)))
        var found: List<Overlay>? = null
        // At zoom 0 the 256 px world fills the view, so (0, 0) projects to pixel (128, 128),
        // inside the box 120..136. The point (40, 60) projects to x = (60 + 180) / 360 * 256 ≈
        // 170.7, outside the box, so neither overlay placed there is found.
        adapter.findOverlays(Bounds(120.0, 120.0, 136.0, 136.0)) { found = it }
        assertEquals(listOf(hit), found)
    }

    @Test
    fun newBasemapGetsLayersUntilRemoved() {
        adapter.renderOverlays(setOf(circle()))
        // A basemap change loads a fresh, empty style; the adapter puts its source data and its
        // circle style layer back into it.
        h.map.changeBasemap("b1") {}
        assertEquals(1, ids().size)
        assertEquals(listOf("${layer.id}_geometries_circle"), h.style.styleLayers.map { it.id })
        h.map.layers.remove(layer)
        // Removing the layer takes its style layers out, and after the next basemap change its
        // source is not recreated.
        assertEquals(emptyList<Any>(), h.style.styleLayers)
        h.map.changeBasemap("b2") {}
        assertNull(h.data(layer))
    }
}
