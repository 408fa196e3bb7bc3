package com.weather.pangea.data

import com.weather.pangea.core.ComparableRange
import com.weather.pangea.geography.GeoBounds
import kotlin.time.Instant

/**
 * A geographic item with [properties]. [geometry] is a `GeoPoint`, or a `List<GeoPoint>` for a
 * line or a polygon ring. Features are equal when all their values are.
 *
 * @property bounds the box holding the geometry
 * @property expires when the feature is dropped from caches, if ever
 * @property validRange the times at which the feature holds (see [Validity])
 */
public open class Feature(
    public val id: String,
    public open val geometry: Any,
    public val bounds: GeoBounds,
    public val properties: Map<String, Any?> = emptyMap(),
    public val weight: Double = 0.0,
    public val expires: Instant? = null,
    public val validRange: ComparableRange = Instant.DISTANT_PAST..Instant.DISTANT_FUTURE
) {
    /**
     * Properties count too, so two features with the same id but other properties differ.
     */
    private val values get() = listOf(id, geometry, bounds, properties, weight, expires, validRange)

    /**
     * The class check means a PointFeature never equals a plain Feature with the same values.
     */
    override fun equals(other: Any?): Boolean =
        other is Feature && other.javaClass == javaClass && other.values == values

    override fun hashCode(): Int = values.hashCode()

    override fun toString(): String = "${javaClass.simpleName}$values"
}
