package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureClusterer
import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.data.PointFeature
import com.weather.pangea.geography.Declutterer
import com.weather.pangea.geography.GeoPoint
import java.util.concurrent.CancellationException

/**
 * Represents work that needs to be done in order to process a [Feature].
 *
 * @property features the collection of features to be processed
 * @property clusterZoomLevel the zoom level to cluster at
 * @property featureFilterer the [FeatureFilterer] to be used to filter the features, or null
 * @property featureComparator the comparator that lets the features be sorted, or null
 * @property clusterer the [FeatureClusterer] to be used to cluster PointFeatures, or null
 * @property clusterMinimumPoints the min number of points required to form a cluster
 */
internal class FeatureProcessWork(
    internal val features: Set<Feature>,
    private val clusterZoomLevel: Double,
    private val featureFilterer: FeatureFilterer?,
    private val featureComparator: Comparator<Feature>?,
    declutterer: Declutterer?,
    private val clusterer: FeatureClusterer?,
    private val clusterMinimumPoints: Int
) {

    /**
     * Returns true if there is anything to do in processing the features.
     */
    internal val requiresProcessing get() = featureFilterer != null || featureComparator != null || clusterer != null

    /**
     * Process the features in this work.
     *
     * The operations executed during processing are: filter, comparison and clustering.
     * The isCanceled() parameter is executed after each operation to allow the caller an opportunity to cancel processing.
     * Note, this means that processing will operate at least once, and operate fully within one loop before being canceled.
     *
     * @param isCanceled A function that is run at several points during processing.
     * @return A [Pair] containing a [List] of filtered and sorted features and a [Set] of [FeatureGroup]s.
     * @throws [CancellationException] Processing will be aborted in the event that isCanceled() returns true.
     */
    internal fun processFeatures(isCanceled: () -> Boolean = { false }): Pair<Iterable<Feature>, Set<FeatureGroup>> {
        // Without a filterer every feature is kept; toList gives an ordered list for sorting.
        var filteredFeatures = featureFilterer?.filterFeatures(features.toList()) ?: features.toList()

        // Cancellation is checked between steps, so a step that has started always runs to its end
        // first.
        if (isCanceled()) throw CancellationException("Feature processing canceled")

        filteredFeatures = if (featureComparator != null) {
            filteredFeatures.sortedWith(featureComparator)
        } else filteredFeatures

        if (isCanceled()) throw CancellationException("Feature processing canceled")

        // declutterer is not currently used

        if (isCanceled()) throw CancellationException("Feature processing canceled")

        // Stays empty when no clusterer is set, so callers get every feature back ungrouped.
        var featureGroups = emptySet<FeatureGroup>()

        if (clusterer != null) {
            // Only features with a GeoPoint geometry are passed to the clusterer; the others skip
            // clustering.
            val (pointFeatures, otherFeatures) = filteredFeatures.partition { it.geometry is GeoPoint }
            // The cast assumes every feature with a GeoPoint geometry is a PointFeature.
            @Suppress("UNCHECKED_CAST")
            val allFeatureGroups = clusterer.cluster(pointFeatures as List<PointFeature>, clusterZoomLevel, isCanceled)
            // Groups smaller than clusterMinimumPoints are broken up; with a minimum of 3, a group
            // of 2 returns its 2 features to the plain list.
            val (nonClusteredFeatureGroups, clusteredFeatureGroups) = allFeatureGroups.partition { it.features.size < clusterMinimumPoints }
            featureGroups = clusteredFeatureGroups.toHashSet()

            val fromGroups = nonClusteredFeatureGroups.flatMap { it.features }

            // Non-point features come first, followed by the features of the broken-up groups, so
            // the comparator order holds only within each part.
            filteredFeatures = otherFeatures + fromGroups
        }

        return filteredFeatures to featureGroups
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FeatureProcessWork) return false
        if (features != other.features) return false
        if (clusterZoomLevel.compareTo(other.clusterZoomLevel) != 0) return false
        if (featureFilterer != other.featureFilterer) return false
        if (featureComparator != other.featureComparator) return false
        if (clusterer != other.clusterer) return false
        if (clusterMinimumPoints != other.clusterMinimumPoints) return false

        return true
    }

    /**
     * Each field folds in as hash * 31 + field hash, in the same order equals compares them; null
     * fields count as 0.
     */
    override fun hashCode() = features.hashCode().let {
        it * 31 + clusterZoomLevel.hashCode()
    }.let {
        it * 31 + (featureFilterer?.hashCode() ?: 0)
    }.let {
        it * 31 + (featureComparator?.hashCode() ?: 0)
    }.let {
        it * 31 + (clusterer?.hashCode() ?: 0)
    }.let {
        it * 31 + clusterMinimumPoints.hashCode()
    }

    override fun toString(): String {
        return "FeatureProcessWork(" +
            "features=$features, " +
            "clusterZoomLevel=$clusterZoomLevel, " +
            "featureFilterer=$featureFilterer, " +
            "featureComparator=$featureComparator, " +
            "clusterer=$clusterer, " +
            "clusterMinimumPoints=$clusterMinimumPoints)"
    }
}
