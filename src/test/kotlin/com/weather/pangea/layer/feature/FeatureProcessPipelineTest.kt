/*
 * Drives FeatureProcessPipeline on a StandardTestDispatcher, so queued work runs only when the
 * scheduler is advanced, and records every collection the callback is given. The tests expect
 * three things. A newer request cancels older work. A repeated equal request is skipped. Results
 * grow over several frames, at most two features at a time, with the comparator deciding which
 * features come first.
 */
package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.data.PointFeature
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.map.MapRegion
import com.weather.pangea.source.pt
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Test

class FeatureProcessPipelineTest {
    private val d = StandardTestDispatcher()
    private val results = mutableListOf<Collection<Feature>>()
    /**
     * The callback appends each delivered collection; once more than nine are recorded it throws
     * CancellationException.
     */
    private val p = FeatureProcessPipeline(CoroutineScope(d), 2, StandardTestDispatcher(d.scheduler), "l") { f, _ ->
        results += f
        if (results.size > 9) throw CancellationException()
    }
    private val fs = (1..5).map { pt("$it") }.toSet()

    /**
     * Filters a world-wide region centred on the world's centre, at zoom 3 unless given; the
     * filterer and comparator are passed straight through.
     */
    private fun filter(f: Set<Feature>, zoom: Double = 3.0, ff: FeatureFilterer? = null, c: Comparator<Feature>? = null) =
        p.filter(f, MapRegion(GeoBounds.WORLD.center, zoom, 0.0, 0.0, GeoBounds.WORLD), ff, c, null, null, 1)

    @Test
    fun newerWorkCancelsOlder() {
        val newer = setOf<Feature>(pt("n"))
        var sorted = false
        // The filterer starts a newer request from inside the older work; the assertions expect
        // the older work never reaches sorting and only the newer set is delivered.
        filter(fs, ff = filterer { filter(newer); it }, c = compareBy { sorted = true; it.id })
        d.scheduler.advanceUntilIdle()
        assertEquals(false, sorted)
        assertEquals(listOf(newer.toList()), results)
    }

    @Test
    fun equalWorkIsSkipped() {
        filter(fs.take(1).toSet(), 3.2)
        d.scheduler.advanceUntilIdle()
        // The same single feature again, now at zoom 3.7 instead of 3.2; only one result is
        // expected, so the second request counts as equal to the first.
        filter(fs.take(1).toSet(), 3.7)
        d.scheduler.advanceUntilIdle()
        assertEquals(1, results.size)
    }

    @Test
    fun framesAddAtMostTheLimit() {
        filter(fs)
        d.scheduler.advanceUntilIdle()
        // Five features arrive in frames of 2, 4, then 5.
        assertEquals(listOf(2, 4, 5), results.map { it.size })
        results.clear()
        filter(fs + pt("6") + pt("7") + pt("8"))
        d.scheduler.advanceUntilIdle()
        // With five already shown, eight features come in frames of 7 (5 plus 2), then 8.
        assertEquals(listOf(7, 8), results.map { it.size })
    }

    @Test
    fun firstFrameHoldsTheHeaviest() {
        val weighted = listOf(5.0, 4.0, 3.0, 2.0, 1.0, 0.5).map { PointFeature("$it", GeoPoint(0.0, 0.0), weight = it) }
        filter(weighted.reversed().toSet(), c = compareByDescending { it.weight })
        d.scheduler.advanceUntilIdle()
        // The input is reversed, but the comparator sorts by descending weight, so the first frame
        // holds the weights 5.0 and 4.0.
        assertEquals(weighted.take(2), results.first())
    }
}
