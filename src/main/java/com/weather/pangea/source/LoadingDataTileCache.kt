/*
 * Caches loaded data tiles in this cache's own tile scheme and answers lookups for tiles in any
 * scheme. findTile converts the request into the cache scheme and checks the cache. On a hit it
 * returns the cached tile. On a miss it starts a load in the given scope, which calls tileLoader
 * through a suspension keyed by the tile. Only tiles that finish as LOADED are added to the cache.
 * Every tile handed back to a caller is first converted to the scheme of the tile that was asked
 * for.
 */
package com.weather.pangea.source

import com.weather.pangea.core.Cache
import com.weather.pangea.core.CacheEvent
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.PropertyDelegates
import com.weather.pangea.core.coroutines.RefCountedSuspension
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.TileScheme
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.time.Instant

internal class LoadingDataTileCache(
    private val scope: CoroutineScope,
    maxCacheSize: Int,
    private var scheme: TileScheme,
    private val tileLoader: suspend (DataTile) -> DataTile) {

    /**
     * The change callback only runs on a later assignment, when cache already exists. It pushes
     * the new limit into the cache, so the cache may evict entries to fit.
     */
    internal var tileLimit by PropertyDelegates.onChanged(maxCacheSize) { cache.limit = it }
    internal val cache = Cache<DataTile, DataTile>(maxCacheSize)
    private val suspension = RefCountedSuspension<DataTile, DataTile>(scope)

    internal val removed: EventSource<List<CacheEvent<DataTile, DataTile>>>
        get() = cache.removed

    internal fun findTile(tile: DataTile, includePlaceholders: Boolean, consumer: (DataTile, DataTile) -> Unit): CacheResult {
        // Lookups, placeholder searches and loads all use the cache scheme. Results go back to the
        // caller in tile.scheme.
        val sourceTile = tile.changeScheme(scheme)

        val existing = cache[sourceTile]

        if (existing != null) {
            return CacheHit(existing.changeScheme(tile.scheme))
        }

        // The placeholder is taken from the cache before the load starts. It does not stop the
        // load.
        val placeholder = if(includePlaceholders) findPlaceholder(sourceTile) else null

        // The consumer receives the tile that was originally asked for, together with the result
        // in that tile's scheme.
        val loading = loadTile(sourceTile, includePlaceholders) {
            consumer(tile, it.changeScheme(tile.scheme))
        }

        return CacheMiss(loading, placeholder?.changeScheme(tile.scheme))
    }

    private fun findPlaceholder(tile: DataTile): DataTile? {
        // Walks up the ancestors, starting with the immediate parent. It returns the closest one
        // that is cached, or null if no ancestor is cached.
        var parent = tile.getParent()
        while (parent != null) {
            val found = cache[parent]
            if (found != null) {
                return found
            }
            parent = parent.getParent()
        }

        return null
    }

    private fun loadTile(tile: DataTile, includePlaceholders: Boolean, consumer: (DataTile) -> Unit): TileRequest {
        val request = TileRequest()

        request.job = scope.launch {
            // The suspension is keyed by the tile, so calls for an equal tile go through the same
            // key.
            val result = suspension.execute(tile) { tileLoader(tile) }
            // Failed or other non-loaded results are not cached, so a later findTile will start a
            // new load.
            if (result.state == TileState.LOADED) {
                cache.add(result, result)
            }

            // a substitute tile only counts as a success when placeholders are accepted
            if (!includePlaceholders && result != tile) {
                request.state = TileState.FAILED
                consumer(tile.changeState(TileState.FAILED))
            } else {
                request.state = result.state
                consumer(result)
            }
        }

        return request
    }

    internal fun cleanupCache(timesToKeep: Iterable<Instant>) {
        // Drops every cached tile whose time is not in timesToKeep. For example, with keep {t1},
        // tiles at t1 stay and tiles at t2 are removed. An empty iterable clears the whole cache.
        cache.remove(cache.keys.filter { timesToKeep.contains(it.time) == false })
    }

    fun dispose() {
        cache.dispose()
    }

    /**
     * Handle for one load. state begins as LOADING, and the load coroutine sets it exactly once.
     */
    class TileRequest {
        var state: TileState = TileState.LOADING
            internal set

        internal lateinit var job: Job
        internal val isComplete
            get() = state == TileState.LOADED

        internal val isPending
            get() = state == TileState.LOADING

        internal val isFailed
            get() = state == TileState.FAILED

        internal fun cancel() = job.cancel()
    }
}
