/*
 * Checks that the clusterer's spread of 40 depends on zoom: the same two points form one group at
 * zoom 2 and none at zoom 8.
 */
package com.weather.pangea.data

import com.weather.pangea.layer.feature.work
import com.weather.pangea.source.pt
import org.junit.Assert.assertEquals
import org.junit.Test

class FeatureClustererTest {
    private val cl = FeatureClusterer(40.0)

    @Test
    fun spreadIsInPixelsAtZoom() {
        val pair = listOf(pt("a"), pt("b", 0.0, 1.0))
        assertEquals(1, work(pair, 2.0, cl = cl).processFeatures().second.size)
        assertEquals(0, work(pair, 8.0, cl = cl).processFeatures().second.size)
    }
}
