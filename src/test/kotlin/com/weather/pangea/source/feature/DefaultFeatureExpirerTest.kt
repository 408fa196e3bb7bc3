/*
 * Checks that DefaultFeatureExpirer strips features whose expiry has passed from cached tiles,
 * publishes the removed set once, and counts iterations only when something was removed. It also
 * checks that expireFeaturesIfExpireIsStale filters only when the expire time it is given differs
 * from the expirer's own, and where isExpiredBy puts its boundary.
 */
package com.weather.pangea.source.feature

import com.weather.pangea.core.Cache
import com.weather.pangea.core.createEventSource
import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.source.pt
import com.weather.pangea.source.tile
import com.weather.pangea.time.currentTime
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Instant
import org.junit.Assert.*
import org.junit.Test

class DefaultFeatureExpirerTest {
    @Test
    fun removesExpiredOnceAndCountsIterations() {
        // old expired an hour ago, keep has no expiry, and later expires an hour from now; only
        // old must go.
        val old = pt("old", 0.0, 0.0, currentTime - 1.hours)
        val keep = pt("keep", 0.0, 0.0)
        val later = pt("later", 0.0, 0.0, currentTime + 1.hours)
        val a = tile(0, 0, 1, setOf(old, keep))
        val b = tile(1, 0, 1, setOf(later))
        val cache = Cache<DataTile, DataTile>().apply { add(listOf(a, b).associateWith { it }) }
        val removed = createEventSource<Set<Feature>>()
        val events = ArrayList<Set<Feature>>()
        removed.subscribe { events += it }
        val expirer = DefaultFeatureExpirer()

        // Returns true because a feature was removed.
        assertTrue(expirer.removeExpiredFromCache(cache, removed))
        assertEquals(setOf(keep), cache[a]!!.data)
        assertEquals(setOf(later), cache[b]!!.data)
        assertEquals(listOf(setOf(old)), events)
        assertEquals(1L, expirer.iteration)

        // Nothing is left to expire, so it returns false, fires no event and leaves the iteration
        // count at 1.
        assertFalse(expirer.removeExpiredFromCache(cache, removed))
        assertEquals(1, events.size)
        assertEquals(1L, expirer.iteration)
        val all = setOf(old, keep)
        // Given the expirer's current expireTime, the set counts as up to date and the same
        // instance comes back unfiltered.
        assertSame(all, expirer.expireFeaturesIfExpireIsStale(all, expirer.expireTime))
        // A null expire time counts as stale, so the set is filtered and old is dropped.
        assertEquals(setOf(keep), expirer.expireFeaturesIfExpireIsStale(all, null))
    }

    @Test
    fun expiredAtItsOwnInstant() {
        val t = Instant.fromEpochSeconds(100)
        // The receiver is the expiry and the argument is now: equal instants count as expired,
        // while a now 1 ms earlier does not. A null on either side is never expired.
        assertTrue(t.isExpiredBy(t))
        assertFalse(t.isExpiredBy(t - 1.milliseconds))
        assertFalse(null.isExpiredBy(t))
        assertFalse(t.isExpiredBy(null))
    }
}
