/*
 * Turns features and clusters into overlays for a map adapter, caching each styled overlay group
 * per feature and per cluster so later renders reuse it. changeRegion records the zoom and the
 * bounds, and processRegionChange then either re-renders the last work for new bounds or only
 * reports a zoom change to the adapter. updateOverlays skips a repeated request, drops clusters
 * that are gone, and style keeps what lies within bounds before passing the combined set to the
 * adapter. Overlay changes reach the adapter one by one, followed by one batched processUpdates
 * launched on the scope.
 */
package com.weather.pangea.layer.feature

import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.internal.Logger
import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.MercatorProjection
import com.weather.pangea.layer.overlay.ShapeAdapter
import com.weather.pangea.map.MapRegion
import com.weather.pangea.overlay.Overlay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class FeatureRenderer(
  private val featureStyler: FeatureStyler,
  private val clusterStyler: ClusterStyler,
  private val scope: CoroutineScope,
  private val layerId: String,
  private val adapterProvider: () -> ShapeAdapter?
) {
  private val featureOverlayMap = HashMap<Feature, OverlayGroup>()
  private val overlayChangedDisposable = CompositeDisposable()
  private var currentOverlays = emptySet<Overlay>()

  private var lastRender: RenderWork? = null
  private var overlayUpdatesPending = false
  private var zoomLevel: Int = 0

  private var bounds = GeoBounds.WORLD
  private val clusterOverlayMap = HashMap<FeatureGroup, OverlayGroup>()

  fun removeFeature(feature: Feature) {
    featureOverlayMap.remove(feature)?.run(::dispose)
  }

  fun clear() {
    // The combined list is built before the maps are cleared, so the groups can still be disposed
    // afterwards.
    val allGroups = featureOverlayMap.values + clusterOverlayMap.values
    featureOverlayMap.clear()
    clusterOverlayMap.values.clear()
    allGroups.forEach { group ->
      dispose(group)
    }
  }

  private fun dispose(group: OverlayGroup) {
    // Removing the group's subscription from the composite first means the overlays below are
    // detached without keeping an update callback registered.
    overlayChangedDisposable -= group.updateDisposable
    group.overlays.forEach { overlay ->
      overlay.feature = null
      adapterProvider()?.removeOverlay(overlay)
    }
  }

  fun updateOverlays(
    features: Collection<Feature>,
    clusters: Set<FeatureGroup>
  ) {
    // When isSameRender matches the last features, clusters and current bounds, the call returns
    // without touching the adapter.
    lastRender?.takeIf { it.isSameRender(features, clusters, bounds) }?.also {
      return
    }

    // Only clusters are pruned here; cached groups of features that drop out stay in
    // featureOverlayMap until removeFeature, clear or dispose.
    val clustersToRemove = clusterOverlayMap.keys - clusters
    clustersToRemove.forEach { cluster ->
      dispose(clusterOverlayMap.remove(cluster)!!)
    }

    lastRender = RenderWork(features, clusters, zoomLevel, bounds)
    style(features, clusters)
  }

  fun restyle() {
    lastRender?.let { style(it.features, it.clusters) }
  }

  fun changeRegion(region: MapRegion) {
    zoomLevel = region.zoomLevel.toInt()
    // Example: a region zoom of 5.7 gives zoomLevel 5 and tile zoom 4, while zoom 0 gives tile
    // zoom 0 rather than -1.
    val tileZoomLevel = (zoomLevel - 1).coerceAtLeast(0)
    bounds = MercatorProjection.calculateTileBounds(region.bounds, tileZoomLevel)
  }

  fun processRegionChange() {
    lastRender?.let { lastRender ->
      // If the bounds changed, re-render the last features and clusters for the new bounds.
      if (lastRender.bounds != bounds) {
        updateOverlays(lastRender.features, lastRender.clusters)
        return
      }

      // If the zoom level changed, let the adapter process the zoom change.
      if (lastRender.zoomLevel != zoomLevel) {
        // Storing the new zoom on lastRender keeps the next call from reporting the same zoom
        // change again, and nothing is restyled.
        this.lastRender = lastRender.copy(zoomLevel = zoomLevel)
        adapterProvider()?.processZoomChange()
      }
    }
  }

  private fun style(
    newFeatures: Collection<Feature>,
    newClusters: Set<FeatureGroup>
  ) {
    // Features count as visible when their bounds intersect or touch the current bounds, while
    // clusters further down need their origin inside or on the edge.
    val visibleFeatures = newFeatures.asSequence().filter { bounds.intersects(it.bounds, includeEdges = true) }
    Logger.v("FeatureLayer") {
      "$layerId: Visible bounds filtering changed feature count from ${newFeatures.size} to ${visibleFeatures.count()}"
    }

    currentOverlays = visibleFeatures
      .flatMap { feature ->
        val overlayGroup = featureOverlayMap[feature] ?: styleFeature(feature).also {
          Logger.v("FeatureLayer") { "$layerId: Feature, ${feature.id} styled to ${it.overlays.size} overlays" }
          featureOverlayMap[feature] = it
        }
        overlayGroup.overlays
      }
      .plus(
        newClusters.asSequence()
          .filter { bounds.contains(it.origin, includeEdges = true) }
          .flatMap { featureGroup ->
            clusterOverlayMap.getOrPut(featureGroup) {
              styleCluster(featureGroup)
            }.overlays
          }
      ).toHashSet()
    Logger.v("FeatureLayer") {
      "$layerId: Styled ${newFeatures.size} features and ${newClusters.size} clusters to ${currentOverlays.size} overlays"
    }
    adapterProvider()?.renderOverlays(currentOverlays)
  }

  private fun styleFeature(feature: Feature) = featureStyler.style(feature)
    .onEach { overlay -> overlay.feature = feature }
    .createOverlayGroup()

  private fun styleCluster(featureGroup: FeatureGroup) = clusterStyler.style(featureGroup)
    .createOverlayGroup()

  private fun List<Overlay>.createOverlayGroup() = OverlayGroup(this) { updatedOverlay ->
    adapterProvider()?.updateOverlay(updatedOverlay)
    notifyUpdate()
  }.also {
    overlayChangedDisposable += it.updateDisposable
  }

  private fun notifyUpdate() {
    // The flag allows only one pending launch, so many updates before the coroutine runs end in a
    // single processUpdates call.
    if (!overlayUpdatesPending) {
      overlayUpdatesPending = true
      scope.launch {
        adapterProvider()?.processUpdates()
        overlayUpdatesPending = false
      }
    }
  }

  internal fun getCurrentOverlays() = currentOverlays

  internal fun dispose() {
    // Disposing the composite ends every group's update callback before feature back-references
    // are cleared.
    overlayChangedDisposable.dispose()
    featureOverlayMap.values.asSequence().flatMap { it.overlays }.forEach { it.feature = null }
    featureOverlayMap.clear()
  }
}
