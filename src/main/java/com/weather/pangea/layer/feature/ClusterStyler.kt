package com.weather.pangea.layer.feature

import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.overlay.Overlay

/**
 * Turns a cluster of features into the overlays that draw it.
 */
public fun interface ClusterStyler {
    /**
     * A fun interface, so a lambda can serve as the styler.
     */
    public fun style(group: FeatureGroup): List<Overlay>
}
