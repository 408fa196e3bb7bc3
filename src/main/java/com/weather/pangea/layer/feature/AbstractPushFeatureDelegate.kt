package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.geography.TileScheme
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.PushLayerSupport
import com.weather.pangea.map.Tile
import com.weather.pangea.network.Priority
import com.weather.pangea.source.FetchProgress
import com.weather.pangea.source.feature.FeatureSource
import kotlin.time.Instant
import kotlinx.coroutines.flow.Flow

/**
 * The [PushLayerSupport] delegate of a layer of features from [source]: features are deduped by id
 * when [dedupingEnabled], and loading tiles show their cached parents' features when
 * [blendingEnabled].
 */
internal abstract class AbstractPushFeatureDelegate(
    override val source: FeatureSource,
    override val layer: Layer
) : PushLayerSupport.Delegate<Set<Feature>?, FeatureSource> {

    /**
     * Both flags are read on every fetch, so a change applies from the next fetch.
     */
    abstract val dedupingEnabled: Boolean
    abstract val blendingEnabled: Boolean

    /**
     * Always follows the source's scheme.
     */
    override val tileScheme: TileScheme
        get() = source.scheme

    /**
     * With T = Set<Feature>?, T & Any is Set<Feature>, so the source's non-null progress fits.
     */
    override fun fetch(tiles: List<Tile>, time: Instant, priority: Priority): Flow<FetchProgress<Set<Feature>>> =
        source.fetch(tiles, time, priority, blendingEnabled, dedupingEnabled)
}
