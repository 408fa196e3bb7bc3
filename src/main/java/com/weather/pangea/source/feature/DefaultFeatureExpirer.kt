/*
 * Stamps the current time as expireTime and strips expired features from every cached tile. Only
 * the tiles that changed are written back. When anything was removed, it reports the removed
 * features through the event source and bumps iteration. A separate method filters a caller's
 * feature set only if that set was filtered against a different expireTime.
 */
package com.weather.pangea.source.feature

import com.weather.pangea.core.Cache
import com.weather.pangea.core.TriggerableEventSource
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.time.currentTime
import kotlin.time.Instant

internal class DefaultFeatureExpirer : FeatureExpirer {

    override var expireTime : Instant? = null
        private set
    override var iteration: Long = 0
        private set

    override fun removeExpiredFromCache(cache: Cache<DataTile, DataTile>, removedSource: TriggerableEventSource<Set<Feature>>): Boolean {
        expireTime = currentTime
        val removed = HashSet<Feature>()

        // expireFeatures returns null for tiles with nothing expired, so the map holds only the
        // tiles that changed.
        val expiredMap = cache.entries.asSequence()
            .mapNotNull { entry -> entry.value.expireFeatures(expireTime, removed)?.let { entry.key to it } }
            .toMap(HashMap())

        // Cache writes, the event and the iteration bump all happen only when at least one feature
        // expired.
        val updated = removed.isNotEmpty()
        if (updated) {
            cache.add(expiredMap)
            removedSource.trigger(removed)
            iteration ++
        }

        return updated
    }

    /**
     * expiredTime is the expireTime that features was last filtered against. If it matches,
     * including when both are null, the set is returned as is.
     */
    override fun expireFeaturesIfExpireIsStale(features: Set<Feature>, expiredTime: Instant?) =
        if (expiredTime == expireTime) {
            features
        } else {
            features.filterNotTo(HashSet()) { it.expires.isExpiredBy(expireTime)}
        }
}
