/*
 * Checks that StaticOverlaySource is ready at once and that add and change fire events only for
 * real differences. watch logs sorted added and removed ids plus each changed event, in firing
 * order.
 */
package com.weather.pangea.source.overlay

import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StaticOverlaySourceTest {
    private fun circle() = CircleOverlay(GeoPoint(0.0, 0.0), 1.0, 0, 0, 1.0)
    private val a = circle()
    private val b = circle()
    private val c = circle()
    private val log = ArrayList<String>()
    private fun watch(s: StaticOverlaySource) = s.apply {
        added.subscribe { log += "+" + it.map(Overlay::id).sorted() }
        removed.subscribe { log += "-" + it.map(Overlay::id).sorted() }
        changed.subscribe { log += "changed" }
    }

    @Test
    fun readyAtOnceAndAddIgnoresDuplicate() {
        val s = watch(StaticOverlaySource())
        assertTrue(s.isReady)
        s.add(a)
        s.add(a)
        // The second add of a fires nothing.
        assertEquals(listOf("+[${a.id}]", "changed"), log)
        assertEquals(setOf(a), s.overlays)
    }

    @Test
    fun changeFiresOnlyRealDifferences() {
        val s = watch(StaticOverlaySource("s", listOf(a, b)))
        s.change(setOf(b, c))
        s.change(setOf(b, c))
        // Going from {a, b} to {b, c} fires removed for a, then added for c, then one changed.
        // Repeating the same set fires nothing.
        assertEquals(listOf("-[${a.id}]", "+[${c.id}]", "changed"), log)
        assertEquals(setOf(b, c), s.overlays)
    }
}
