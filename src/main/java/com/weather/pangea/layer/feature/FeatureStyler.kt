package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.overlay.Overlay

/**
 * Turns a [Feature] into the overlays that draw it.
 */
public fun interface FeatureStyler {
    /**
     * A fun interface, so a lambda can serve as the styler.
     */
    public fun style(feature: Feature): List<Overlay>
}
