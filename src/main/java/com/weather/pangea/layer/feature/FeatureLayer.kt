package com.weather.pangea.layer.feature

import com.weather.pangea.core.ComparableRange
import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.Maybe
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.event
import com.weather.pangea.core.merge
import com.weather.pangea.core.nextId
import com.weather.pangea.core.optionalEvent
import com.weather.pangea.core.internal.Logger
import com.weather.pangea.data.Feature
import com.weather.pangea.data.FeatureClusterer
import com.weather.pangea.data.Temporal
import com.weather.pangea.geography.Declutterer
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.layer.PushLayerSupport
import com.weather.pangea.layer.logText
import com.weather.pangea.layer.overlay.ShapeLayer
import com.weather.pangea.map.MapRegion
import com.weather.pangea.map.MapViewport
import com.weather.pangea.source.FetchProgress
import com.weather.pangea.source.feature.FeatureSource
import com.weather.pangea.visual.CircleScale
import com.weather.pangea.visual.ImageScale
import com.weather.pangea.visual.LineScale
import com.weather.pangea.visual.PolygonScale
import com.weather.pangea.visual.TextScale

import kotlin.coroutines.CoroutineContext
import kotlin.math.floor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * A layer that displays a group of related [feature][Feature] including points, lines, polygons and images.
 * The specific styles are determined by the [FeatureStyler][featureStyler] associated to the layer.
 *
 * @property source The backing source of this layer
 *
 * @param featureStyler The initial [FeatureStyler] that determines how the displayed
 * [features][Feature] should be styled
 * @param filterer The initial [FeatureFilterer], if any, to apply to features
 * @param featureComparator A [Comparator] to order features; by default, sorted by descending
 * [Feature.weight]
 * @param declutterer The initial [Declutterer] to apply to features
 * @param clusterEnabled `true` to enable clustering all features together; `false` otherwise
 * (default is `false`)
 * @param clusterSpread The radius to compare features to a single cluster, if clustering enabled
 * @param clusterStyler The [ClusterStyler] that determines how clustered features should display, if
 * clustering enabled
 * @param clusterMinimumPoints The minimum number of features necessary before clustering should
 * happen, if any
 * @param clusterMaximumZoomLevel The maximum zoom level at which clustering might happen, if any
 * @param pipelineLimit The estimated maximum number of [Feature]s to process at any given time (default is 200)
 * @param dedupingEnabled The initial [dedupingEnabled] (default is `true`)
 * @param blendingEnabled The initial [blendingEnabled] (default is `true`)
 * @param id The optional initial [id]
 * @param opacity The optional initial [opacity] (default is `1.0`)
 * @param zoomRange The optional initial [zoomRange]
 * @param timeRange The optional initial [timeRange]
 * @param slidingEnabled The optional initial [slidingEnabled] (default is `true`)
 * @param backgroundContext The optional coroutine context in which feature processing
 * takes place (default is [Dispatchers.Default])
 * @param coroutineContext The optional context in which coroutines will run (default is
 * [Dispatchers.Main])
 *
 * @see [animate]
 * @see [fadeIn]
 * @see [fadeOut]
 * @see [slot]
 * @see [circleScale]
 * @see [imageScale]
 * @see [lineScale]
 * @see [polygonScale]
 * @see [textScale]
 */
public class FeatureLayer(
    public val source: FeatureSource,
    featureStyler: FeatureStyler = DefaultFeatureStyler,
    filterer: FeatureFilterer? = null,
    private val featureComparator: Comparator<Feature>? = compareByDescending { it.weight },
    declutterer: Declutterer? = null,
    clusterEnabled: Boolean = false,
    clusterSpread: Double = 50.0,
    clusterStyler: ClusterStyler = DefaultClusterStyler,
    clusterMinimumPoints: Int = 2,
    clusterMaximumZoomLevel: Int = 25,
    pipelineLimit: Int = 200,
    dedupingEnabled: Boolean = true,
    blendingEnabled: Boolean = true,
    id: String = nextId("feature-layer"),
    opacity: Double = 1.0,
    zoomRange: DoubleRange = Layer.DEFAULT_ZOOM_RANGE,
    timeRange: ComparableRange = Layer.DEFAULT_TIME_RANGE,
    slidingEnabled: Boolean = true,
    backgroundContext: CoroutineContext = Dispatchers.Default,
    coroutineContext: CoroutineContext = Dispatchers.Main,
    animate: Boolean = true,
    fadeIn: DoubleRange? = null,
    fadeOut: DoubleRange? = null,
    slot: LayerSlot = LayerSlot.TOP,
    circleScale: CircleScale = CircleScale.DEFAULT,
    lineScale: LineScale = LineScale.DEFAULT,
    imageScale: ImageScale = ImageScale.DEFAULT,
    textScale: TextScale = TextScale.DEFAULT,
    polygonScale: PolygonScale = PolygonScale.DEFAULT
) : ShapeLayer(
    id,
    opacity,
    zoomRange,
    timeRange,
    slidingEnabled,
    animate,
    fadeIn,
    fadeOut,
    slot,
    circleScale,
    lineScale,
    imageScale,
    textScale,
    polygonScale
) {

    // SupervisorJob keeps one failed child coroutine from cancelling the other work in this scope.
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)

    // This is the last unfiltered feature set given to filter, and it is empty until the first
    // show.
    private var currentFeatures = emptySet<Feature>()

    private val renderer = FeatureRenderer(
        featureStyler = featureStyler,
        clusterStyler = clusterStyler,
        scope = scope,
        layerId = id,
        adapterProvider = { adapter }
    )

    private val cacheDisposables = CompositeDisposable()
    // Subscriptions made in attach belong here, and removeFromMap clears them.
    private var updateDisposables = CompositeDisposable()

    private val featureFiltererSource = createEventSource<Maybe<FeatureFilterer>>()

    /**
     * Emits whenever [featureFilterer] changes
     */
    public val featureFiltererChanged: EventSource<Maybe<FeatureFilterer>>
        get() = featureFiltererSource

    /**
     * A [FeatureFilterer] to apply to this layer's features, or `null` for no filtering
     */
    public var featureFilterer: FeatureFilterer? by optionalEvent(featureFiltererSource, filterer)

    private val clusterEnabledSource = createEventSource<Boolean>()

    /**
     * Emits whenever [clusterEnabled] changes
     */
    public val clusterEnabledChanged: EventSource<Boolean>
        get() = clusterEnabledSource

    /**
     * `true` if [features][Feature] should be clustered from all sources; `false` otherwise
     * (default is `false`)
     */
    public var clusterEnabled: Boolean by event(clusterEnabledSource, clusterEnabled)

    private val clusterSpreadSource = createEventSource<Double>()

    /**
     * Emits whenever [clusterSpread] changes
     */
    public val clusterSpreadChanged: EventSource<Double>
        get() = clusterSpreadSource

    /**
     * The radius to compare features to a single cluster.
     * A change only takes effect while [clusterEnabled].
     */
    public var clusterSpread: Double by event(clusterSpreadSource, clusterSpread) {
        // Negative spreads are rejected with IllegalArgumentException, so zero is the smallest
        // allowed radius.
        require(it >= 0.0) { "clusterSpread cannot be negative." }
    }

    private val clusterMinimumPointsSource = createEventSource<Int>()

    /**
     * Emits whenever [clusterMinimumPoints] changes
     */
    public val clusterMinimumPointsChanged: EventSource<Int>
        get() = clusterMinimumPointsSource

    /**
     * The minimum number of features before application of a [FeatureClusterer]
     */
    public var clusterMinimumPoints: Int by event(clusterMinimumPointsSource, clusterMinimumPoints)

    private val clusterMaximumZoomLevelSource = createEventSource<Int>()

    /**
     * Emits whenever [clusterMaximumZoomLevel] changes
     */
    public val clusterMaximumZoomLevelChanged: EventSource<Int>
        get() = clusterMaximumZoomLevelSource

    /**
     * The maximum zoom level at which clustering should occur
     */
    public var clusterMaximumZoomLevel: Int by event(clusterMaximumZoomLevelSource, clusterMaximumZoomLevel)

    private val declutterSource = createEventSource<Maybe<Declutterer>>()

    /**
     * Emits whenever [featureDeclutterer] changes
     */
    public val featureDeclutterChanged: EventSource<Maybe<Declutterer>>
        get() = declutterSource

    /**
     * The [Declutterer] to apply to this layer's features, or `null` for no declutter filter.
     */
    public var featureDeclutterer: Declutterer? by optionalEvent(declutterSource, declutterer)

    private val dedupingEnabledSource = createEventSource<Boolean>()

    /**
     * Emits whenever [dedupingEnabled] changes
     */
    public val dedupingEnabledChanged: EventSource<Boolean>
        get() = dedupingEnabledSource

    /**
     * `true` if deduping of features is enabled; `false` otherwise (default is `true`)
     */
    public var dedupingEnabled: Boolean by event(dedupingEnabledSource, dedupingEnabled)

    private val blendingEnabledSource = createEventSource<Boolean>()

    /**
     * Emits whenever [blendingEnabled] changes
     */
    public val blendingEnabledChanged: EventSource<Boolean>
        get() = blendingEnabledSource

    /**
     * `true` if blending of features is enabled; `false` otherwise (default is `true`)
     */
    public var blendingEnabled: Boolean by event(blendingEnabledSource, blendingEnabled)

    // This is a single-element list wrapping the backing source.
    private val sources = listOf(source)

    // pipelineLimit is passed as the maximum space per frame, and each processed result goes
    // straight to the renderer.
    private val pipeline = FeatureProcessPipeline(
        scope = scope,
        maximumSpacePerFrame = pipelineLimit,
        backgroundContext = backgroundContext,
        id = id,
    ) { features, clusters ->
        renderer.updateOverlays(features, clusters)
    }

    private val pushSupport: PushLayerSupport<Set<Feature>?, FeatureSource> =
        PushLayerSupport(delegate = object : AbstractPushFeatureDelegate(
            source = source,
            layer = this
        ) {

            override val tag: String
                get() = "FeatureLayer"

            override fun render(result: Set<Feature>?, viewport: MapViewport) {
                // A null result means nothing is to be shown, which is different from an empty
                // set, which is filtered and shown as empty.
                if (result == null) {
                    Logger.v("FeatureLayer") { "$id: Hiding all features" }
                    hide(viewport)
                } else {
                    show(result, viewport)
                }
            }

            override val id
                get() = this@FeatureLayer.id

            override val displayTime
                get() = this@FeatureLayer.displayTime

            override val preloadTime
                get() = this@FeatureLayer.preloadTime

            override val prefetchTime
                get() = this@FeatureLayer.prefetchTime

            override val isPreloading
                get() = this@FeatureLayer.isPreloading

            override val dedupingEnabled
                get() = this@FeatureLayer.dedupingEnabled

            override val blendingEnabled
                get() = this@FeatureLayer.blendingEnabled

            override fun setLoading(value: Boolean) {
                this@FeatureLayer.setLoadingState(value)
            }

            override fun describeProgress(progress: FetchProgress<Set<Feature>>) =
                "[requested: ${progress.requested}, cached: ${progress.cached}, completed: ${progress.completed}, " +
                        "pending: ${progress.pending}, failed: ${progress.failed}] with " +
                        "${progress.result.size} features"
        }, scope = scope, loadFailureDeclaration = {
            when (it) {
                // A null failure clears any earlier failure state; a non-null one is recorded as
                // the failure.
                null -> clearFailure()
                else -> markFailure(it)
            }
        })

    private var clusterer: FeatureClusterer? = null

    init {
        // When clustering starts enabled the clusterer is built here, because the
        // clusterEnabledChanged subscription only exists after attach.
        if (clusterEnabled) {
            clusterer = FeatureClusterer(clusterSpread)
        }
    }

    /**
     * Creates a feature layer for [source] configured by [options].
     */
    public constructor(source: FeatureSource, options: FeatureLayerOptions) : this(
        source = source,
        featureStyler = options.featureStyler ?: DefaultFeatureStyler,
        filterer = options.featureFilterer,
        featureComparator = options.featureComparator,
        declutterer = options.featureDeclutterer,
        id = options.id ?: nextId("feature-layer"),
        clusterStyler = options.clusterStyler ?: DefaultClusterStyler,
        clusterEnabled = options.clusterEnabled,
        clusterSpread = options.clusterSpread,
        clusterMinimumPoints = options.clusterMinimumPoints,
        clusterMaximumZoomLevel = options.clusterMaximumZoomLevel,
        coroutineContext = options.coroutineContext,
        backgroundContext = options.backgroundContext ?: Dispatchers.Default,
        dedupingEnabled = options.dedupingEnabled,
        blendingEnabled = options.blendingEnabled,
        opacity = options.opacity,
        zoomRange = options.zoomRange,
        timeRange = options.timeRange,
        slidingEnabled = options.slidingEnabled,
        animate = options.isAnimate,
        fadeIn = options.fadeIn,
        fadeOut = options.fadeOut,
        slot = options.slot,
        circleScale = options.circleScale,
        lineScale = options.lineScale,
        imageScale = options.imageScale,
        textScale = options.textScale,
        polygonScale = options.polygonScale
    )

    override val currentOverlays
        get() = renderer.getCurrentOverlays()

    override fun doUpdate() {
        super.doUpdate()
        val map = map ?: return
        // The update is skipped when the source is not ready or the layer is inactive, and the
        // current features stay as they are.
        if (source.isReady && isActive) {
            pushSupport.doUpdate(map)
            // While preloading with a display time, re-show the last known features
            if (isPreloading && displayTime != null) {
                // The last stored features are filtered again so the preloaded display keeps
                // showing while the push support loads new data.
                show(currentFeatures, map)
            }
        } else {
            Logger.d("FeatureLayer") {
                "$id: Skipping update due to source ready ${source.isReady} or layer active $isActive"
            }
        }
    }

    override fun attach(map: MapViewport) {
        // The renderer gets the region before super.attach, which may trigger an update that
        // renders against that region.
        renderer.changeRegion(map.region)
        super.attach(map)
        // Features the source drops are taken out of the renderer right away, without waiting for
        // the next filter pass.
        cacheDisposables += source.removed.subscribe { removedData ->
            for (feature in removedData) {
                renderer.removeFeature(feature)
            }
        }
        updateDisposables += dedupingEnabledChanged.subscribe { update() }
        updateDisposables += blendingEnabledChanged.subscribe { update() }
        updateDisposables += featureFiltererChanged.subscribe { filter(currentFeatures, map.region) }
        updateDisposables += clusterEnabledChanged.subscribe { enable ->
            clusterer = if (enable) FeatureClusterer(clusterSpread) else null
            filter(currentFeatures, map.region)
        }
        updateDisposables += clusterSpreadChanged.subscribe { spread ->
            if (clusterEnabled) {
                clusterer = FeatureClusterer(spread)
                filter(currentFeatures, map.region)
            }
        }
        // These settings are read directly in filter, so a re-filter of the stored features is all
        // they need.
        updateDisposables += merge(
            clusterMinimumPointsChanged,
            clusterMaximumZoomLevelChanged,
            featureDeclutterChanged
        ).subscribe { filter(currentFeatures, map.region) }
        updateDisposables += source.changed.subscribe {
            Logger.d("FeatureLayer") {
                if (source is Temporal) {
                    val times =
                        source.currentSequence?.times.orEmpty().joinToString {
                            "${it.logText} valid from ${it.validRange.start} to ${it.validRange.endInclusive}"
                        }
                    "$id: Source at runtime: ${source.currentSequence?.runtime} has times for $times"
                } else {
                    "$id: Non temporal source updated"
                }
            }
            // The display time is reset before the forced update so the new source data is pushed
            // for a fresh time.
            resetDisplayTime()
            update(true)
        }
    }

    override fun removeFromMap() {
        // Both subscription groups are cleared but kept, since attach adds to them again on the
        // next attach.
        updateDisposables.clear()
        cacheDisposables.clear()
        super.removeFromMap()
    }

    override fun onMoved() {
        // onMoved relies on the layer being attached; a null map throws here.
        val region = map!!.region
        // The renderer region changes before super.onMoved and filtering, then the renderer
        // handles the region change once the new filter has been queued.
        renderer.changeRegion(region)
        super.onMoved()
        filter(currentFeatures, region)
        renderer.processRegionChange()
    }

    override fun prefetch() {
        super.prefetch()
        val map = map ?: return
        if (source.isReady && isActive) {
            pushSupport.prefetch(map)
        }
    }

    private fun show(features: Set<Feature>, viewport: MapViewport) {
        Logger.v("FeatureLayer") { "$id: Showing ${features.size} before filtering" }
        // The flag is set before filtering so that a later null result knows it has something to
        // hide.
        displayIsShowing = true
        filter(features, viewport.region)
    }

    private fun filter(currentFeatures: Set<Feature>, region: MapRegion) {
        // Zoom is floored, so a zoom of 12.7 counts as 12 and clusters while
        // clusterMaximumZoomLevel is 12; clustering stops from zoom 13.0.
        val flooredZoom = floor(region.zoomLevel)
        // The unfiltered set is stored first so that later setting changes and map moves can
        // re-run filtering on the same input.
        this.currentFeatures = currentFeatures
        pipeline.filter(
            currentFeatures = currentFeatures,
            region = region,
            featureFilterer = featureFilterer,
            comparator = featureComparator,
            declutterer = featureDeclutterer,
            clusterer = clusterer.takeIf { flooredZoom <= clusterMaximumZoomLevel },
            clusterMinimumPoints = clusterMinimumPoints
        )
    }

    private var displayIsShowing = false

    private fun hide(viewport: MapViewport) {
        // The flag makes hide act once per shown state; repeated null results do not push empty
        // sets through the pipeline again.
        if (displayIsShowing) {
            displayIsShowing = false
            // The stored set is cleared so that later filter re-runs from setting changes or moves
            // do not bring back hidden features.
            currentFeatures = emptySet()
            filter(currentFeatures, viewport.region)
        }
    }

    /**
     * Re-styles the [features][Feature] in the view.
     */
    public fun restyle() {
        // The renderer is cleared first so that restyle rebuilds every overlay with the current
        // styler.
        renderer.clear()
        renderer.restyle()
    }

    override fun activate() {
        // Returning early on an already active layer avoids a second update.
        if (isActive) {
            return
        }
        super.activate()
        update()
    }

    override fun deactivate() {
        // Push support stops before the base class deactivates so no loads finish into an inactive
        // layer.
        pushSupport.deactivate()
        super.deactivate()
    }

    override fun dispose() {
        featureFiltererSource.complete()
        clusterEnabledSource.complete()
        clusterSpreadSource.complete()
        clusterMinimumPointsSource.complete()
        clusterMaximumZoomLevelSource.complete()
        declutterSource.complete()
        dedupingEnabledSource.complete()
        blendingEnabledSource.complete()
        renderer.dispose()
        updateDisposables.dispose()
        cacheDisposables.dispose()
        super.dispose()
    }

    public companion object

}
