/*
 * Checks that Placeholder builds a child tile's features from a parent tile, keeping those inside
 * the child's bounds and, under AT_TIME, valid at the given time. It also checks that placeholders
 * order by their parent's zoom.
 */
package com.weather.pangea.source.feature.internal

import com.weather.pangea.data.Validity
import com.weather.pangea.source.*
import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Test

class PlaceholderTest {
    private val inside = pt("in", 45.0, -90.0)
    private val outside = pt("out", 45.0, 90.0)
    /**
     * stale stops being valid one second before T0.
     */
    private val stale = pt("stale", 45.0, -90.0, valid = Instant.DISTANT_PAST..T0 - 1.seconds)
    private val root = tile(0, 0, 0, setOf(inside, outside, stale))

    @Test
    fun keepsParentFeaturesInsideTileAndValid() {
        // Tile (0, 0, 1) covers the north-west quarter: in at longitude -90 stays and out at
        // longitude 90 goes. stale is dropped under AT_TIME but kept under ANY.
        assertEquals(listOf(inside), Placeholder(tile(0, 0, 1), root, T0, Validity.AT_TIME).features)
        assertEquals(setOf(inside, stale), Placeholder(tile(0, 0, 1), root, T0, Validity.ANY).features.toSet())
    }

    @Test
    fun ordersByPlaceholderZoom() {
        val near = Placeholder(tile(0, 0, 2), tile(0, 0, 1, setOf(inside)), T0, Validity.ANY)
        val far = Placeholder(tile(0, 0, 2), root, T0, Validity.ANY)
        // far borrows from zoom 0 and near from zoom 1, so far sorts first.
        assertEquals(listOf(far, near), listOf(near, far).sorted())
    }
}
