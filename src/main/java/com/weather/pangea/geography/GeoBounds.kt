package com.weather.pangea.geography

import com.weather.pangea.core.Point

/**
 * A box on the globe between [southWest] and [northEast].
 */
public data class GeoBounds(val southWest: GeoPoint, val northEast: GeoPoint) {

    /**
     * The middle of the box on the Web-Mercator map: its projected y is the mean of the corners'.
     */
    public val center: GeoPoint
        get() {
            // At zoom 0 with tile size 1, y runs from 0 to 1. For latitudes 0 and 60, y is 0.5 and
            // 0.290, giving a mean of 0.395, or about 35.3 degrees rather than 30.
            val y = (MercatorProjection.convertToPixel(southWest, 0.0, 1).y +
                MercatorProjection.convertToPixel(northEast, 0.0, 1).y) / 2
            // Longitude is a plain mean, so a box from 170 to 190 gives 180.
            return GeoPoint(
                MercatorProjection.convertToGeo(Point(0.0, y), 0.0, 1).latitude,
                (southWest.longitude + northEast.longitude) / 2
            )
        }

    /**
     * Whether [other] overlaps this box; touching edges count only with [includeEdges].
     */
    public fun intersects(other: GeoBounds, includeEdges: Boolean): Boolean =
        before(southWest.latitude, other.northEast.latitude, includeEdges) &&
            before(other.southWest.latitude, northEast.latitude, includeEdges) &&
            before(southWest.longitude, other.northEast.longitude, includeEdges) &&
            before(other.southWest.longitude, northEast.longitude, includeEdges)

    /**
     * Whether [point] lies inside this box; points on the edge count only with [includeEdges].
     */
    public fun contains(point: GeoPoint, includeEdges: Boolean): Boolean =
        before(southWest.latitude, point.latitude, includeEdges) &&
            before(point.latitude, northEast.latitude, includeEdges) &&
            before(southWest.longitude, point.longitude, includeEdges) &&
            before(point.longitude, northEast.longitude, includeEdges)

    /**
     * With orEqual, shared edges and points on an edge count.
     */
    private fun before(a: Double, b: Double, orEqual: Boolean) = if (orEqual) a <= b else a < b

    public companion object {
        /**
         * Latitudes beyond the Mercator limit are clamped when projected.
         */
        public val WORLD: GeoBounds = GeoBounds(GeoPoint(-90.0, -180.0), GeoPoint(90.0, 180.0))
    }
}

/**
 * The smallest box holding these points. With [eastward], western longitudes count as east of 180
 * (+360), so a box across the antimeridian keeps its east edge above 180.
 */
public fun Iterable<GeoPoint>.geoBoundsFromPoints(eastward: Boolean): GeoBounds {
    // With eastward, points at 170 and -170 give 170 to 190 instead of -170 to 170.
    val longitudes = map { if (eastward && it.longitude < 0) it.longitude + 360 else it.longitude }
    return GeoBounds(
        GeoPoint(minOf { it.latitude }, longitudes.min()),
        GeoPoint(maxOf { it.latitude }, longitudes.max())
    )
}
