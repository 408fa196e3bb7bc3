/*
 * Checks the steps of FeatureProcessWork one by one: filtering, sorting, clustering of point
 * features only, breaking up groups smaller than the minimum, and stopping between steps when
 * cancelled. processFeatures returns a pair: first the ungrouped features, then the groups, each
 * exposing its feature set.
 */
package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureClusterer
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.source.pt
import java.util.concurrent.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/**
 * Builds work from the features as a set at zoom z (3 by default), with optional filterer,
 * comparator and clusterer and a minimum group size of 2; the fifth argument is always null here.
 */
internal fun work(fs: Collection<Feature>, z: Double = 3.0, f: FeatureFilterer? = null, c: Comparator<Feature>? = null,
    cl: FeatureClusterer? = null, min: Int = 2) = FeatureProcessWork(fs.toSet(), z, f, c, null, cl, min)

/**
 * Adapts a lambda to FeatureFilterer so tests can filter, count calls or trigger side effects
 * inline.
 */
internal fun filterer(block: (List<Feature>) -> List<Feature>) = object : FeatureFilterer {
    override fun filterFeatures(features: List<Feature>) = block(features)
}

class FeatureProcessWorkTest {
    private val a = pt("a"); private val b = pt("b"); private val c = pt("c")
    private fun ids(r: Pair<Iterable<Feature>, *>) = r.first.map { it.id }

    @Test
    fun filters() {
        assertEquals(listOf("a", "c"), ids(work(listOf(a, b, c), f = filterer { l -> l.filter { it != b } }).processFeatures()))
    }

    @Test
    fun sorts() {
        assertEquals(listOf("c", "b", "a"), ids(work(listOf(b, a, c), c = compareByDescending { it.id }).processFeatures()))
    }

    @Test
    fun groupsBelowMinimumAreBrokenUp() {
        // Two points very close to each other, far from a, b and c; with minimum 3 their group of
        // two is broken up, so both come back ungrouped.
        val far = listOf(pt("d", 40.0, 90.0), pt("e", 40.0, 90.0001))
        val (list, groups) = work(listOf(a, b, c) + far, cl = FeatureClusterer(20.0), min = 3).processFeatures()
        assertEquals(setOf(setOf<Feature>(a, b, c)), groups.map { it.features }.toSet())
        assertEquals(far.toSet(), list.toSet())
    }

    @Test
    fun onlyPointsAreClustered() {
        // A line whose two points are a tiny distance apart still stays in the ungrouped list,
        // while a and b form the only group.
        val line = Feature("l", listOf(GeoPoint(0.0, 0.0), GeoPoint(0.0, 0.0001)), GeoBounds(GeoPoint(0.0, 0.0), GeoPoint(0.0, 0.0001)))
        val (list, groups) = work(listOf(a, b, line), cl = FeatureClusterer(20.0)).processFeatures()
        assertEquals(listOf(line), list.toList())
        assertEquals(setOf<Feature>(a, b), groups.single().features)
    }

    @Test
    fun canceledBetweenSteps() {
        var filtered = 0
        // The comparator fails if it is ever called; the cancel check returns true, so the work
        // must throw after filtering, with the filterer run once and sorting never started.
        val w = work(listOf(a, b), f = filterer { filtered++; it }, c = compareBy<Feature> { error("sorted") })
        assertThrows(CancellationException::class.java) { w.processFeatures { true } }
        assertEquals(1, filtered)
    }
}
