package com.weather.pangea.data

import com.weather.pangea.core.Point
import com.weather.pangea.geography.MercatorProjection
import java.util.concurrent.CancellationException
import kotlin.math.floor
import kotlin.math.hypot

/**
 * Groups points that lie within [spread] pixels (256 pixel tiles) of a group's origin.
 */
public data class FeatureClusterer(val spread: Double) {

    /**
     * pixel is the origin's position at the zoom being clustered; weight sums its members.
     */
    private class Group(val feature: PointFeature, val pixel: Point) {
        val features = mutableSetOf<Feature>(feature)
        var weight = feature.weight
    }

    /**
     * Clusters [points] at [zoomLevel]; each point joins a group whose origin is close
     * enough, else it starts a group of its own, so points earlier in the list become origins.
     *
     * @throws CancellationException when [isCanceled] returns true
     */
    public fun cluster(points: List<PointFeature>, zoomLevel: Double, isCanceled: () -> Boolean): Set<FeatureGroup> {
        // Origins are kept in a grid of cells at least spread wide, so only the 3x3 cells around
        // a point can hold a close origin.
        val cellSize = spread.coerceAtLeast(1.0)
        // Keyed by column and row.
        val grid = HashMap<Pair<Long, Long>, MutableList<Group>>()
        val groups = mutableListOf<Group>()
        for (point in points) {
            // Checked once per point, so cancelling stops within one point's work.
            if (isCanceled()) throw CancellationException("Feature clustering canceled")
            // Pixels of a 256 pixel tile world at zoomLevel, not geographic distance.
            val pixel = MercatorProjection.convertToPixel(point.geometry, zoomLevel, 256)
            // With spread 40, pixel (100, 90) is in cell (2, 2), and cells 1 to 3 in each
            // direction are searched. The floor of 1 keeps a spread of zero from dividing by zero.
            val column = floor(pixel.x / cellSize).toLong()
            val row = floor(pixel.y / cellSize).toLong()
            // The first close origin in scan order wins, not the nearest.
            val group = (column - 1..column + 1).asSequence()
                .flatMap { c -> (row - 1..row + 1).asSequence().mapNotNull { r -> grid[c to r] } }
                .flatten()
                .firstOrNull { hypot(it.pixel.x - pixel.x, it.pixel.y - pixel.y) <= spread }
            if (group == null) {
                val created = Group(point, pixel)
                groups += created
                grid.getOrPut(column to row) { mutableListOf() } += created
            } else if (group.features.add(point)) {
                group.weight += point.weight
            }
        }
        // Groups come out in the order their origins appeared; each sits at its origin, not at the
        // mean of its points.
        return groups.mapTo(LinkedHashSet()) { FeatureGroup(it.feature.geometry, it.features, it.weight) }
    }
}
