/*
 * Records the features, clusters, zoom level and bounds a renderer last drew, so a new request can
 * be matched against it.
 */
package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.geography.GeoBounds

/**
 * What a [FeatureRenderer] last drew.
 */
internal data class RenderWork(
    val features: Collection<Feature>,
    val clusters: Set<FeatureGroup>,
    val zoomLevel: Int,
    val bounds: GeoBounds
) {
    /**
     * Unlike data class equality, ignores zoomLevel: same features, clusters and bounds at another
     * zoom count as the same render.
     */
    fun isSameRender(features: Collection<Feature>, clusters: Set<FeatureGroup>, bounds: GeoBounds): Boolean =
        this.features == features && this.clusters == clusters && this.bounds == bounds
}
