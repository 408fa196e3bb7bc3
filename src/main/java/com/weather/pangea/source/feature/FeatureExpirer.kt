/*
 * Declares the expiry contract used with the tile cache, and provides the comparison and per-tile
 * filtering that implementations rely on.
 */
package com.weather.pangea.source.feature

import com.weather.pangea.core.Cache
import com.weather.pangea.core.TriggerableEventSource
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import kotlin.time.Instant

internal interface FeatureExpirer {
    val expireTime : Instant?
    val iteration: Long
    fun removeExpiredFromCache(cache: Cache<DataTile, DataTile>, removedSource: TriggerableEventSource<Set<Feature>>): Boolean
    fun expireFeaturesIfExpireIsStale(features: Set<Feature>, expiredTime: Instant?): Set<Feature>

}

/**
 * The receiver is an expiry time. It counts as expired when it is at or before expires. For
 * example, expiry 5 with time 5 gives true, and expiry 6 with time 5 gives false. If either side
 * is null, the result is false.
 */
fun Instant?.isExpiredBy(expires: Instant?) =
    if (this == null || expires == null) false
    else this <= expires

internal fun DataTile.expireFeatures(expires: Instant?, removed: MutableCollection<Feature>): DataTile? {
    @Suppress("UNCHECKED_CAST")
    val features = (data as Set<Feature>?) ?: emptySet()
    val unexpired = HashSet<Feature>()
    for (feature in features) {
        val isExpired = feature.expires.isExpiredBy(expires)
        if (isExpired) {
            removed.add(feature)
        } else {
            unexpired.add(feature)
        }
    }

    // unexpired is a subset of features, so the two are equal only when nothing expired. Returning
    // null in that case lets callers skip tiles that did not change.
    return if (unexpired == features) {
        null
    }
    else {
        changeData(unexpired)
    }
}
