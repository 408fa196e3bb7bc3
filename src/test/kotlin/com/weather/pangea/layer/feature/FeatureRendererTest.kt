package com.weather.pangea.layer.feature

import com.weather.pangea.core.Bounds
import com.weather.pangea.core.Disposable
import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.layer.overlay.ShapeAdapter
import com.weather.pangea.map.MapRegion
import com.weather.pangea.overlay.Overlay
import kotlinx.coroutines.test.TestScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FeatureRendererTest {
    private val rendered = mutableListOf<Set<Overlay>>()
    private val removed = mutableListOf<Overlay>()
    private val styled = mutableListOf<Feature>()
    private var zooms = 0
    private val adapter = object : ShapeAdapter {
        override fun updateOverlay(overlay: Overlay) {}
        override fun removeOverlay(overlay: Overlay) { removed += overlay }
        override fun processUpdates() {}
        override fun renderOverlays(overlays: Set<Overlay>) { rendered += overlays }
        override fun processZoomChange() { zooms++ }
        override fun findOverlays(bounds: Bounds, callback: (List<Overlay>) -> Unit): Disposable = error("unused")
    }
    private val r = FeatureRenderer({ styled += it; DefaultFeatureStyler.style(it) }, DefaultClusterStyler, TestScope(), "l") { adapter }
    private val a = pt("a", 5.0, 5.0)

    private fun region(zoom: Double, b: GeoBounds = GeoBounds.WORLD) = MapRegion(b.center, zoom, 0.0, 0.0, b)

    @Test
    fun stylesOnlyFeaturesInVisibleTiles() {
        r.changeRegion(region(4.0, GeoBounds(GeoPoint(0.0, 0.0), GeoPoint(10.0, 10.0))))
        r.updateOverlays(listOf(a, pt("b", -20.0, -20.0), pt("c", 60.0, 50.0)), emptySet())
        assertEquals(listOf(a), styled)
        assertEquals(listOf(a), rendered.single().map { it.feature })
    }

    @Test
    fun repeatRenderDoesNothing() {
        repeat(2) { r.updateOverlays(listOf(a), emptySet()) }
        assertEquals(1, rendered.size)
    }

    @Test
    fun goneClusterIsRemoved() {
        r.updateOverlays(emptyList(), setOf(FeatureGroup(GeoPoint(1.0, 1.0), setOf(a, pt("b")))))
        r.updateOverlays(emptyList(), emptySet())
        assertEquals(rendered[0], removed.toSet())
        assertEquals(emptySet<Overlay>(), rendered[1])
    }

    @Test
    fun restyleAfterClearMakesNewOverlays() {
        r.updateOverlays(listOf(a), emptySet())
        r.clear()
        r.restyle()
        assertEquals(rendered[0], removed.toSet())
        assertEquals(1, rendered[1].size)
        assertTrue(rendered[1].none { it in rendered[0] })
    }

    @Test
    fun zoomChangeOnlyProcessesZoom() {
        r.changeRegion(region(3.0))
        r.updateOverlays(listOf(a), emptySet())
        r.changeRegion(region(5.0))
        r.processRegionChange()
        assertEquals(1, zooms)
        assertEquals(1, rendered.size)
        assertEquals(1, styled.size)
    }
}
