package com.weather.pangea.source.feature.internal

import com.weather.pangea.data.DataTile
import com.weather.pangea.data.Feature
import com.weather.pangea.data.Validity
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.MercatorProjection
import kotlin.time.Instant

/**
 * A placeholder for a [DataTile] whose own data is not used, filled in with the features of another tile.
 *
 * Only the features of [placeholderTile] that are valid for the given instant and validity and that
 * intersect the bounds of [desiredTile] are kept.
 *
 * Placeholders are ordered by the zoom level of their [placeholderTile].
 *
 * @property desiredTile the tile the placeholder stands in for.
 * @property placeholderTile the tile whose features are used to fill in the placeholder.
 */
internal class Placeholder(
    internal val desiredTile: DataTile,
    private val placeholderTile: DataTile,
    instant: Instant,
    validity: Validity,
) : Comparable<Placeholder> {
    internal val features: List<Feature>

    init {
        // The features are filtered once, at construction, against the desired tile's bounds; a
        // later change to the placeholder tile's data is not reflected.
        val bounds = MercatorProjection.convertToBounds(desiredTile)
        // A placeholder tile with null data yields an empty feature list rather than failing.
        features = placeholderTile.data.orEmpty()
            .asSequence()
            .validateFeatures(instant, validity)
            .filter { f -> bounds.intersects(f.bounds, true) }
            .toList()
    }

    override fun compareTo(other: Placeholder): Int {
        // Comparison uses only the zoom level, so two placeholders built from tiles of the same z
        // compare as equal even when the tiles differ.
        return placeholderTile.z.compareTo(other.placeholderTile.z)
    }
}
