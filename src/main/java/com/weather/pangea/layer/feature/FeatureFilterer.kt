package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature

/**
 * Chooses the features of a layer to show.
 */
public interface FeatureFilterer {
    /**
     * Returns the features to show out of [features].
     */
    public fun filterFeatures(features: List<Feature>): List<Feature>
}
