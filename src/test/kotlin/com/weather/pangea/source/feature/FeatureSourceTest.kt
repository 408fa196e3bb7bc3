/*
 * Drives FeatureSource.fetch, whose flow emits FetchProgress steps, with a loader that throws for
 * x == 2 and waits on a gate for z == 1. Any other tile gets a feature "x/z" at longitude -90 +
 * 180x plus a feature "ne<z>" at (45, 90).
 */
package com.weather.pangea.source.feature

import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.map.Tile
import com.weather.pangea.source.*
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.launch
import kotlinx.coroutines.test.*
import org.junit.Assert.assertEquals
import org.junit.Test

class FeatureSourceTest {
    private val gate = CompletableDeferred<Unit>()
    /**
     * x = 0 gives longitude -90 and x = 1 gives longitude 90.
     */
    private fun feature(t: DataTile) = pt("${t.x}/${t.z}", 45.0, -90.0 + 180 * t.x)
    private fun TestScope.source() = FeatureSource("s", { t ->
        if (t.x == 2) error("down")
        if (t.z == 1) gate.await()
        t.loaded(feature(t), pt("ne${t.z}", 45.0, 90.0))
    }, coroutineContext = StandardTestDispatcher(testScheduler))

    @Test
    fun progressCountsCachedLoadedAndFailed() = runTest {
        val s = source()
        // The first fetch loads and caches (0, 0, 2), so the next fetch finds it already cached.
        s.fetch(listOf(Tile(0, 0, 2)), T0).toList()
        val steps = s.fetch(listOf(Tile(0, 0, 2), Tile(1, 0, 2), Tile(2, 0, 2)), T0).toList()
        val a = pt("0/2", 45.0, -90.0)
        val b = pt("1/2", 45.0, 90.0)
        val ne = pt("ne2", 45.0, 90.0)
        // The first step already holds the cached tile's features a and ne2. The last step adds b
        // from (1, 0, 2) and counts the failure of (2, 0, 2), which throws. Tiles 0 and 1 both
        // yield an equal ne2, which the result set holds once.
        assertEquals(FetchProgress(3, 1, 0, 2, 0, setOf(a, ne)), steps.first())
        assertEquals(FetchProgress(3, 1, 1, 0, 1, setOf(a, ne, b)), steps.last())
        assertEquals(3, steps.size)
    }

    @Test
    fun missShowsParentFeaturesInsideUntilLoaded() = runTest {
        val s = source()
        s.fetch(listOf(Tile(0, 0, 0)), T0).toList()
        val steps = ArrayList<Set<Feature>>()
        val plain = ArrayList<Set<Feature>>()
        // The z = 1 load waits on the gate, so the first step shows features of the cached parent
        // (0, 0, 0) that lie in the tile. Only "0/0" at longitude -90 falls in the west half
        // covered by (0, 0, 1).
        launch { s.fetch(listOf(Tile(0, 0, 1)), T0).collect { steps += it.result } }
        // With blending off, no parent features are borrowed and the step is empty.
        launch { s.fetch(listOf(Tile(1, 0, 1)), T0, blendingEnabled = false).collect { plain += it.result } }
        advanceUntilIdle()
        assertEquals(listOf(setOf(pt("0/0", 45.0, -90.0))), steps)
        assertEquals(listOf(emptySet<Feature>()), plain)
        gate.complete(Unit)
        advanceUntilIdle()
        assertEquals(setOf(pt("0/1", 45.0, -90.0), pt("ne1", 45.0, 90.0)), steps.last())
        // Two steps: the parent's features first, then the tile's own features once loaded.
        assertEquals(2, steps.size)
    }
}
