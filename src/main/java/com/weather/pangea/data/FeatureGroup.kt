package com.weather.pangea.data

import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.geoBoundsFromPoints

/**
 * A set of [features] that are consolidated based on [origin] and weight
 * @property origin The point that all features are clustered around
 * @property weight the clustering weight value
 * @constructor creates a FeatureGroup
 * @param features the features in this group
 * @param origin the point that this group revolves around
 * @param weight the weight of this group for clustering purposes
 */
 class FeatureGroup(
    val origin: GeoPoint,
    val features: Set<Feature>,
    val weight: Double = 0.0
) {
    /**
     * Number of clustered data points in this group.
     * @return size
     */
    val length get() = features.size

    /**
     * Bounds of the points in this feature group.
     * @return bounding box that fits all points
     */
    private val bounds: GeoBounds? by lazy {
        // With no features there is nothing to bound, so bounds is null.
        if (features.isEmpty()) {
            return@lazy null
        }

        val points = mutableListOf<GeoPoint>()
        for (feature in features) {
            // Each feature adds two corners of its own bounds, so a group of 3 features gives 6
            // points.
            points.addAll(listOf(feature.bounds.northEast, feature.bounds.southWest))
        }

        points.geoBoundsFromPoints(false)
    }

    /**
     * Hash code for a cluster is the coordinate weighted with the [weight]
     * of the cluster.
     * @return weighted hash value
     */
    override fun hashCode() = (origin.hashCode() * 31) + weight.hashCode()

    /**
     * Matches hashCode: equal groups share origin and weight, so their hashes agree; features are
     * compared but not hashed.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureGroup) return false
        if (origin != other.origin) return false
        if (features != other.features) return false
        // compareTo on Double treats NaN as equal to NaN and 0.0 as unequal to -0.0, unlike ==.
        if (weight.compareTo(other.weight) != 0) return false

        return true
    }

    override fun toString(): String {
        return "FeatureGroup(origin=$origin," +
            " features=$features," +
            " weight=$weight)"
    }
}
