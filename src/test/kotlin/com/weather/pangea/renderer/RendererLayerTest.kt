/*
 * Checks the default values of GridTileLayer, GridTileMultipaletteLayer and WindLayer, and that
 * each property set on them reads back unchanged.
 */
package com.weather.pangea.renderer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RendererLayerTest {
    /**
     * A LayerIO that overrides nothing, so every call uses the interface's defaults.
     */
    private val io = object : LayerIO {}
    private val box = GeodeticBoundingBox(1.0, 2.0, 3.0, 4.0)
    private val zooms = ZoomRange(2.0, 9.0)

    @Test
    fun gridTileLayerKeepsPropertiesInPeer() {
        val l = GridTileLayer(io)
        assertEquals(1f, l.opacity)
        l.zoomOffset = 3
        l.boundingBox = box
        assertEquals(3, l.zoomOffset)
        assertEquals(box, l.boundingBox)
        // No grid data has been supplied, so getValue has nothing to return and gives null.
        assertNull(l.getValue(10.0, 20.0))
    }

    @Test
    fun multipaletteLayerKeepsPropertiesInPeer() {
        val l = GridTileMultipaletteLayer(io, io)
        assertEquals(1f, l.opacity)
        // The two time products get distinct values, so each getter must return its own value.
        l.timeProductOne = 200L
        l.timeProductTwo = 100L
        l.zoomRange = zooms
        assertEquals(200L, l.timeProductOne)
        assertEquals(100L, l.timeProductTwo)
        assertEquals(zooms, l.zoomRange)
    }

    @Test
    fun windLayerKeepsPropertiesInPeer() {
        val l = WindLayer(io)
        assertEquals(1f, l.opacity)
        assertEquals(0.95f, l.particlesTailLength)
        l.drawLines = true
        l.zoomRange = zooms
        assertEquals(true, l.drawLines)
        assertEquals(zooms, l.zoomRange)
    }
}
