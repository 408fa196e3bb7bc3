package com.weather.pangea.layer.feature

import com.weather.pangea.core.internal.Logger
import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureClusterer
import com.weather.pangea.data.FeatureGroup
import com.weather.pangea.geography.Declutterer
import com.weather.pangea.map.MapRegion
import kotlin.coroutines.CoroutineContext
import kotlin.math.floor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield

/**
 * Runs [FeatureProcessWork] on [backgroundContext] and hands each result to [onResult] on [scope].
 * New work cancels the work still running; work equal to the last is skipped.
 *
 * A result goes out a frame at a time: each step adds at most [maximumSpacePerFrame] features that
 * the step before did not hold. A frame is one [yield] on [scope], which lets its dispatcher (the
 * main thread) draw before the next step.
 */
internal class FeatureProcessPipeline(
    private val scope: CoroutineScope,
    private val maximumSpacePerFrame: Int,
    private val backgroundContext: CoroutineContext,
    private val id: String,
    private val onResult: (Collection<Feature>, Set<FeatureGroup>) -> Unit
) {
    private var lastWork: FeatureProcessWork? = null
    private var job: Job? = null
    /**
     * Kept across works, so features already shown go out in the first step of new work without
     * using up space.
     */
    private var shown = emptySet<Feature>()

    fun filter(
        currentFeatures: Set<Feature>,
        region: MapRegion,
        featureFilterer: FeatureFilterer?,
        comparator: Comparator<Feature>?,
        declutterer: Declutterer?,
        clusterer: FeatureClusterer?,
        clusterMinimumPoints: Int
    ) {
        val work = FeatureProcessWork(
            currentFeatures,
            floor(region.zoomLevel),
            featureFilterer,
            comparator,
            declutterer,
            clusterer,
            clusterMinimumPoints
        )
        if (work == lastWork) return
        lastWork = work
        // Cancels the older job before launching the new one, so only the newest work reaches
        // onResult.
        job?.cancel()
        job = scope.launch {
            val (features, clusters) = if (work.requiresProcessing) {
                // Processing polls the job's isActive to stop once new work cancels it.
                withContext(backgroundContext) { work.processFeatures { !isActive } }
            } else {
                work.features to emptySet()
            }
            val result = features.toList()
            Logger.v("FeatureLayer") {
                "$id: Processed ${work.features.size} features to ${result.size} features and ${clusters.size} clusters"
            }
            while (true) {
                var space = maximumSpacePerFrame
                // Already shown features pass without using up space. With 100 per frame and 250
                // new features, steps hand out 100, 200, then 250. Order follows result.
                val step = result.filter { it in shown || space-- > 0 }
                shown = step.toHashSet()
                onResult(step, clusters)
                // Stops once every feature is out, so the last step is the full result.
                if (step.size == result.size) break
                yield()
            }
        }
    }
}
