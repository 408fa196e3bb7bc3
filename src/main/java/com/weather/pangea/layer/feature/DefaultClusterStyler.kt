package com.weather.pangea.layer.feature

import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.overlay.TextOverlay

/**
 * Draws a cluster as a blue circle at its origin with its feature count in white.
 */
public object DefaultClusterStyler : ClusterStyler {
    /**
     * Opaque ARGB; toInt() is needed because the literal is above Int.MAX_VALUE.
     */
    private const val COLOR = 0xFF3388FF.toInt()
    private const val WHITE = 0xFFFFFFFF.toInt()

    /**
     * The text is group.length, the number of features in the cluster.
     */
    override fun style(group: FeatureGroup): List<Overlay> = listOf(
        CircleOverlay(group.origin, 12.0, COLOR, WHITE, 2.0),
        TextOverlay(group.origin, group.length.toString(), WHITE, 12.0)
    )
}
