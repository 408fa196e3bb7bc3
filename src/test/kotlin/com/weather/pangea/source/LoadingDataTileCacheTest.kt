/*
 * Tests LoadingDataTileCache.findTile, which answers CacheHit or CacheMiss. A miss starts a load
 * on the test scope and later passes the result to the callback, which records it in got. The
 * cache loads and stores tiles in XYZ but answers each caller in the scheme it asked in. Further
 * tests cover failed loads staying uncached, placeholders taken from the nearest cached parent,
 * time-based cleanup, and the tile limit.
 */
package com.weather.pangea.source

import com.weather.pangea.data.DataTile
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.TileScheme
import kotlinx.coroutines.test.*
import kotlin.time.Instant
import org.junit.Assert.*
import org.junit.Test

class LoadingDataTileCacheTest {
    private val got = ArrayList<DataTile>()
    /**
     * The cache runs loads on the TestScope, so nothing loads until advanceUntilIdle.
     */
    private fun TestScope.cache(limit: Int = 10, load: (DataTile) -> DataTile = { it.loaded("d") }) =
        LoadingDataTileCache(this, limit, TileScheme.XYZ) { load(it) }
    /**
     * Inserts each tile keyed by itself, bypassing the loader.
     */
    private fun LoadingDataTileCache.put(vararg t: DataTile) = cache.add(t.associateWith { it })
    /**
     * ph asks for a placeholder on a miss; every tile the callback receives is appended to got.
     */
    private fun LoadingDataTileCache.find(t: DataTile, ph: Boolean = false) = findTile(t, ph) { _, r -> got += r }

    @Test
    fun missLoadsThenHitsInCallerScheme() = runTest {
        val asked = ArrayList<DataTile>()
        val c = cache { asked += it; it.loaded("d") }
        // The tile is asked for in TMS, yet the loader must see XYZ and the callback must get TMS
        // back.
        val t = tile(1, 0, 1).changeScheme(TileScheme.TMS)
        val miss = c.find(t) as CacheMiss
        assertTrue(miss.request.isPending)
        advanceUntilIdle()
        assertEquals(TileScheme.XYZ, asked.single().scheme)
        assertEquals(TileScheme.TMS, got.single().scheme)
        assertTrue(miss.request.isComplete)
        val hit = c.find(t) as CacheHit
        // The second find is a hit in the caller's scheme with the loaded data, and the loader
        // count stays at 1.
        assertEquals(listOf(TileScheme.TMS, setOf("d"), 1), listOf(hit.tile.scheme, hit.tile.data, asked.size))
    }

    @Test
    fun placeholderIsNearestCachedParent() = runTest {
        val c = cache()
        c.put(tile(0, 0, 0, setOf("z0")), tile(1, 1, 1, setOf("z1")))
        // Tile (2, 3, 2) has parent (1, 1, 1), which is cached, so "z1" is used. Tile (0, 3, 2)
        // has parent (0, 1, 1), which is not cached, so the search goes up to (0, 0, 0) and uses
        // "z0".
        assertEquals(setOf("z1"), (c.find(tile(2, 3, 2), true) as CacheMiss).placeholder!!.data)
        assertEquals(setOf("z0"), (c.find(tile(0, 3, 2), true) as CacheMiss).placeholder!!.data)
        // Without the placeholder flag, a miss carries no placeholder even when a parent is
        // cached.
        assertNull((c.find(tile(2, 3, 2)) as CacheMiss).placeholder)
    }

    @Test
    fun failedLoadIsNotCached() = runTest {
        val c = cache { it.changeState(TileState.FAILED) }
        val miss = c.find(tile(0, 0, 0)) as CacheMiss
        advanceUntilIdle()
        assertTrue(miss.request.isFailed)
        assertEquals(TileState.FAILED, got.single().state)
        // The failed tile is not stored, so the next find misses again.
        assertEquals(0, c.cache.size)
        assertTrue(c.find(tile(0, 0, 0)) is CacheMiss)
    }

    @Test
    fun substituteFailsWithoutPlaceholders() = runTest {
        // The loader answers with the parent tile instead of the one asked for. The first find,
        // without placeholders, must fail and get its own tile back as FAILED. The second, with
        // placeholders, accepts parent (0, 0, 0) as LOADED.
        val c = cache { it.getParent()!!.loaded("p") }
        val refused = c.find(tile(0, 0, 1)) as CacheMiss
        val taken = c.find(tile(1, 0, 1), true) as CacheMiss
        advanceUntilIdle()
        assertTrue(refused.request.isFailed)
        assertEquals(listOf(tile(0, 0, 1), tile(0, 0, 0)), got)
        assertEquals(listOf(TileState.FAILED, TileState.LOADED), got.map { it.state })
        assertTrue(taken.request.isComplete)
    }

    @Test
    fun cleanupKeepsOnlyGivenTimes() = runTest {
        val c = cache()
        val t1 = Instant.fromEpochSeconds(60)
        // Same x, y and z at two times, T0 and t1, give two separate cache keys.
        c.put(tile(0, 0, 0, setOf(1)), tile(0, 0, 0, setOf(1), t1))
        val removed = ArrayList<DataTile>()
        c.removed.subscribe { e -> removed += e.map { it.key } }
        // Keeps only tiles whose time is in the list; the removed event carries the T0 tile.
        c.cleanupCache(listOf(t1))
        assertEquals(listOf(tile(0, 0, 0)), removed)
        assertEquals(setOf(tile(0, 0, 0, time = t1)), c.cache.keys)
        // An empty list keeps no time, so every tile is removed.
        c.cleanupCache(emptyList())
        assertEquals(0, c.cache.size)
    }

    @Test
    fun limitBoundsCacheAndFollowsTileLimit() = runTest {
        val c = cache(limit = 2)
        (0..2).forEach { c.find(tile(it, 0, 2)) }
        advanceUntilIdle()
        assertEquals(setOf(tile(1, 0, 2), tile(2, 0, 2)), c.cache.keys)
        // Lowering tileLimit evicts at once, down to the most recent tile (2, 0, 2).
        c.tileLimit = 1
        assertEquals(setOf(tile(2, 0, 2)), c.cache.keys)
    }
}
