package com.weather.pangea.layer

import com.weather.pangea.core.internal.Logger
import com.weather.pangea.geography.TileScheme
import com.weather.pangea.map.MapViewport
import com.weather.pangea.map.Tile
import com.weather.pangea.network.Priority
import com.weather.pangea.source.FetchProgress
import com.weather.pangea.time.currentTime
import kotlin.time.Instant
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Pushes the data of a [Delegate]'s source to its layer: [doUpdate] fetches the tiles of the map's
 * view and renders each result as tiles arrive; [prefetch] loads the next frame at low priority.
 * Outside the layer's zoom or time range the result is `null` (hide). Without an animator time the
 * time this support was made is used. After each fetch [loadFailureDeclaration] gets the failure,
 * or `null` when every tile loaded.
 *
 * @param T the rendered result
 * @param S the source
 */
internal class PushLayerSupport<T, S>(
    private val delegate: Delegate<T, S>,
    private val scope: CoroutineScope,
    private val loadFailureDeclaration: (Throwable?) -> Unit
) {
    private var displayJob: Job? = null
    private var prefetchJob: Job? = null
    /**
     * Fixed when this support is made, so a layer with no animator time fetches the same time on
     * every update instead of a moving now.
     */
    private val timeless = currentTime

    /**
     * Fetches the display time, or while preloading the preload time without rendering it.
     */
    fun doUpdate(map: MapViewport) {
        // Cancels the fetch of the previous view so its late results do not render over this one.
        displayJob?.cancel()
        val preloading = delegate.isPreloading
        val time = (if (preloading) delegate.preloadTime else delegate.displayTime) ?: timeless
        val tiles = findTiles(map, time)
        // Outside the zoom or time range: loading ends, and the layer hides unless it is only
        // preloading, which leaves the shown frame in place.
        if (tiles == null) {
            delegate.setLoading(false)
            if (!preloading) delegate.render(null, map)
            return
        }
        delegate.setLoading(true)
        displayJob = scope.launch {
            // HIGH priority, against LOW for prefetch.
            delegate.fetch(tiles, time, Priority.HIGH).collect { progress ->
                Logger.d(delegate.tag) { "${delegate.id}: Fetch at $time ${delegate.describeProgress(progress)}" }
                // Renders each partial result, so tiles show as they arrive.
                if (!preloading) delegate.render(progress.result, map)
                // The failure is reported once, when no tile is pending; for example "3 of 12
                // tiles failed at …".
                if (progress.pending == 0) {
                    loadFailureDeclaration(
                        if (progress.failed == 0) null
                        else IllegalStateException("${progress.failed} of ${progress.requested} tiles failed at $time")
                    )
                }
            }
            // Reached only when the flow completes; a cancelled job leaves the loading state to
            // the doUpdate() that cancelled it.
            delegate.setLoading(false)
        }
    }

    /**
     * Loads the prefetch time without rendering it.
     */
    fun prefetch(map: MapViewport) {
        prefetchJob?.cancel()
        // The old prefetch is cancelled even when there is no new one to start.
        val time = delegate.prefetchTime ?: return
        val tiles = findTiles(map, time) ?: return
        // Collected only to run the fetch; nothing is rendered.
        prefetchJob = scope.launch { delegate.fetch(tiles, time, Priority.LOW).collect {} }
    }

    /**
     * Cancels the fetches.
     */
    fun deactivate() {
        displayJob?.cancel()
        prefetchJob?.cancel()
        // Cleared here because the cancelled display job never reaches its own setLoading(false).
        delegate.setLoading(false)
    }

    private fun findTiles(map: MapViewport, time: Instant): List<Tile>? {
        val layer = delegate.layer
        if (map.zoomLevel !in layer.zoomRange || time !in layer.timeRange) return null
        // The per-tile callback is unused.
        return map.calculateTiles(map.region, TILE_ZOOMS, map.size, delegate.tileScheme) { _, _, _, _ -> }
    }

    /**
     * The layer's side of a [PushLayerSupport].
     */
    interface Delegate<T, S> {
        val source: S
        val layer: Layer
        val tileScheme: TileScheme
        val tag: String
        val id: String
        val displayTime: Instant?
        val preloadTime: Instant?
        val prefetchTime: Instant?
        val isPreloading: Boolean

        fun setLoading(value: Boolean)

        /**
         * Shows [result]; `null` hides the layer.
         */
        fun render(result: T?, viewport: MapViewport)

        fun describeProgress(progress: FetchProgress<T & Any>): String

        /**
         * Loads [tiles] at [time], emitting the progress as tiles arrive.
         */
        fun fetch(tiles: List<Tile>, time: Instant, priority: Priority): Flow<FetchProgress<T & Any>>
    }

    private companion object {
        // The tile zoom levels that tile servers commonly serve.
        val TILE_ZOOMS = 0..22
    }
}
