/*
 * Builds a feature at one point, whose bounds have that point as both corners, and narrows the
 * geometry back to GeoPoint.
 */
package com.weather.pangea.data

import com.weather.pangea.core.ComparableRange
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import kotlin.time.Instant

/**
 * A [Feature] at a single point.
 */
public class PointFeature(
    id: String,
    geometry: GeoPoint,
    properties: Map<String, Any?> = emptyMap(),
    weight: Double = 0.0,
    expires: Instant? = null,
    validRange: ComparableRange = Instant.DISTANT_PAST..Instant.DISTANT_FUTURE
) : Feature(id, geometry, GeoBounds(geometry, geometry), properties, weight, expires, validRange) {

    /**
     * The cast holds because the constructor only ever passes a GeoPoint to Feature as geometry.
     */
    override val geometry: GeoPoint
        get() = super.geometry as GeoPoint
}
