package com.weather.pangea.source.feature

import com.weather.pangea.core.EventSource
import com.weather.pangea.core.TriggerableEventSource
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.internal.Logger
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.data.TileState
import com.weather.pangea.data.Validity
import com.weather.pangea.geography.TileScheme
import com.weather.pangea.map.Tile
import com.weather.pangea.network.Priority
import com.weather.pangea.network.PriorityWorkDispatcher
import com.weather.pangea.source.CacheHit
import com.weather.pangea.source.CacheMiss
import com.weather.pangea.source.FetchProgress
import com.weather.pangea.source.LoadingDataTileCache
import com.weather.pangea.source.Source
import com.weather.pangea.source.feature.internal.Placeholder
import com.weather.pangea.source.feature.internal.validateFeatures
import kotlin.coroutines.CoroutineContext
import kotlin.time.Instant
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * A source of [Feature]s in tiles. [tileLoader] fills a tile's data with features; it is called in
 * [coroutineContext], as the cache is, so it should switch threads itself for blocking work.
 *
 * @param scheme the scheme of the tiles given to [tileLoader]
 * @param maxCacheSize how many loaded tiles are kept
 * @param validity which features of a tile hold at the fetched time
 */
public open class FeatureSource(
    id: String,
    tileLoader: suspend (DataTile) -> DataTile,
    public val scheme: TileScheme = TileScheme.XYZ,
    maxCacheSize: Int = 256,
    coroutineContext: CoroutineContext = Dispatchers.Main,
    public val validity: Validity = Validity.ANY,
) : Source(id) {

    /**
     * SupervisorJob keeps one failed load from cancelling the scope and the other loads.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)
    private val dispatcher = PriorityWorkDispatcher(scope, workerCount = 4)
    private val expirer = DefaultFeatureExpirer()

    // The priority of the fetch that asked for each tile, read when its load starts.
    private val loadPriority = HashMap<DataTile, Priority>()

    private val cache = LoadingDataTileCache(scope, maxCacheSize, scheme) { tile ->
        try {
            // Falls back to LOW when no fetch has set a priority for this tile.
            dispatcher.enqueue(loadPriority[tile] ?: Priority.LOW) { tileLoader(tile) } as DataTile
        } catch (e: CancellationException) {
            // Rethrown so a cancelled load stops instead of being counted as failed.
            throw e
        } catch (e: Exception) {
            // Any other failure marks the tile FAILED and returns it, so fetch counts a failure
            // instead of throwing.
            Logger.d("FeatureSource") { "$id: Loading $tile failed: $e" }
            tile.changeState(TileState.FAILED)
        }
    }

    private val removedSource: TriggerableEventSource<Set<Feature>> = createEventSource()

    /**
     * Emits the features dropped from the cache because they expired.
     */
    public val removed: EventSource<Set<Feature>>
        get() = removedSource

    /**
     * Fetching needs no prior setup, so this source is ready from construction.
     */
    init {
        markReady()
    }

    /**
     * Emits the progress of loading [tiles] (in [scheme]) at [time], first with the cached tiles,
     * then as each loading tile arrives; it ends when none is pending. Loads run at [priority].
     * With [blendingEnabled] a loading tile shows the features of its nearest cached parent;
     * with [dedupingEnabled] only the first feature of each id is kept. Collecting must happen on
     * the thread of this source's context; cancelling it cancels the loads.
     */
    internal fun fetch(
        tiles: List<Tile>,
        time: Instant,
        priority: Priority = Priority.HIGH,
        blendingEnabled: Boolean = true,
        dedupingEnabled: Boolean = true,
    ): Flow<FetchProgress<Set<Feature>>> = flow {
        // Done before the cache is read below, and reported on removed.
        expirer.removeExpiredFromCache(cache.cache, removedSource)
        // Read once, so every emission of this fetch expires features against the same time.
        val expireTime = expirer.expireTime
        // Requested tiles are rebuilt in this source's scheme with the fetched time.
        val dataTiles = tiles.map { DataTile(it.x, it.y, it.z, scheme, time) }
        // Unlimited, so trySend in the callback neither fails nor suspends while loads finish
        // between receives.
        val arrived = Channel<DataTile>(Channel.UNLIMITED)
        // Insertion-ordered: cached tiles come first, then loaded ones in arrival order, and with
        // deduping the earlier tile wins a duplicate id.
        val loaded = LinkedHashMap<DataTile, DataTile>()
        val placeholders = HashMap<DataTile, Placeholder>()
        val requests = ArrayList<LoadingDataTileCache.TileRequest>()
        try {
            for (tile in dataTiles) {
                // Set before findTile so a load the cache starts can read it.
                loadPriority[tile] = priority
                when (val found = cache.findTile(tile, blendingEnabled) { _, result -> arrived.trySend(result) }) {
                    is CacheHit -> loaded[tile] = found.tile
                    is CacheMiss -> {
                        requests += found.request
                        found.placeholder?.let { placeholders[tile] = Placeholder(tile, it, time, validity) }
                    }
                }
            }
            // Entries added to loaded after this point are completions.
            val cached = loaded.size
            var failed = 0
            while (true) {
                // Tile features come first, then those of the nearest placeholders, so deduping keeps them.
                val features = (loaded.values.asSequence().flatMap { it.data.orEmpty().asSequence().validateFeatures(time, validity) } +
                        placeholders.values.sortedDescending().asSequence().flatMap { it.features })
                    .let { if (dedupingEnabled) it.distinctBy(Feature::id) else it }
                    .toSet()
                // Example: 5 tiles, 2 cached, 3 requests; after one loads and one fails, completed
                // is 1 and pending is 3 - 1 - 1 = 1.
                val completed = loaded.size - cached
                val pending = requests.size - completed - failed
                emit(FetchProgress(dataTiles.size, cached, completed, pending, failed,
                    expirer.expireFeaturesIfExpireIsStale(features, expireTime)))
                // Every request has loaded or failed, so no more tiles will arrive.
                if (pending == 0) break
                // A failed tile keeps its placeholder.
                val tile = arrived.receive()
                // Only a LOADED tile adds its own features; any other state counts as failed.
                if (tile.state == TileState.LOADED) {
                    // The tile's own features now replace those of its parent.
                    placeholders.remove(tile)
                    loaded[tile] = tile
                } else {
                    failed++
                }
            }
        } finally {
            // Runs however the flow ends, so cancelling collection cancels the outstanding loads.
            requests.forEach { it.cancel() }
            // Drops the priorities this fetch set, so the map does not grow across fetches.
            loadPriority.keys.removeAll(dataTiles.toSet())
        }
    }

    override fun dispose() {
        // The dispatcher shares the scope and cancels it.
        dispatcher.dispose()
        cache.dispose()
        removedSource.complete()
        // Called last, so isDisposed turns true only after the cache and events are shut down.
        super.dispose()
    }
}
