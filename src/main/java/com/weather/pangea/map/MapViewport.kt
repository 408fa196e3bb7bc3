package com.weather.pangea.map

import android.graphics.Bitmap
import com.weather.pangea.core.Activatable
import com.weather.pangea.core.ActivatableReference
import com.weather.pangea.core.Cache
import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.Padding
import com.weather.pangea.core.PangeaLogConfig
import com.weather.pangea.core.Point
import com.weather.pangea.core.Severity
import com.weather.pangea.core.Size
import com.weather.pangea.core.Stack
import com.weather.pangea.core.StackArrangedEvent
import com.weather.pangea.core.StackEntry
import com.weather.pangea.core.becameFalse
import com.weather.pangea.core.becameTrue
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.event
import com.weather.pangea.core.eventSourceOf
import com.weather.pangea.core.optionalEvent
import com.weather.pangea.core.plusAssign
import com.weather.pangea.data.createTransparentBitmap
import com.weather.pangea.geography.GeoBounds
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.MercatorProjection
import com.weather.pangea.geography.TileScheme
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.layer.location.LocationLayer
import com.weather.pangea.source.Source
import com.weather.pangea.time.Animator
import com.weather.pangea.time.TimeSpan
import java.util.Locale

/**
 * The abstract basis of windows into a map's view of a globe.
 */
public abstract class MapViewport(
    initialRegion: MapRegion,
    options: MapViewportOptions,
    pixelRatio: Double
) : Activatable {

    final override var isDisposed: Boolean = false
        private set

    /**
     * For example, pixelRatio 2.0 gives 512 and pixelRatio 1.5 gives 384. The result is truncated
     * toward zero by toInt.
     */
    private val tileDimensionSize = (256 * pixelRatio).toInt()
    private val animatorReference = ActivatableReference()

    /**
     * The [Animator] driving the frames of this map. When the options provide none, one is
     * created and owned by this viewport.
     */
    public val animator: Animator = options.animator ?: options.createAnimator().also {
        // Only an animator created here goes into the reference, so activation and disposal never
        // touch an animator supplied through the options.
        animatorReference.setReference(it)
    }

    private val activeSource = createEventSource<Boolean>()

    /**
     * Whether this viewport is currently active.
     */
    public var isActive: Boolean by event(activeSource, true)
        private set

    private val loadingTimeoutSource = createEventSource<TimeSpan>()

    /**
     * The length of time the animator is delayed on a frame change while layers are still loading
     * their animation frames. A negative value disables the delay.
     */
    public var loadingTimeout: TimeSpan by event(loadingTimeoutSource, options.loadingTimeout)
        private set

    private val regionChangedSource = createEventSource<MapRegion>()

    /**
     * Emitted when the [region] changes.
     */
    public val moved: EventSource<MapRegion> get() = regionChangedSource

    private val loadingSource = createEventSource<Boolean>()

    /**
     * Whether any layers or sources are loading.
     */
    private var isLoading: Boolean by event(loadingSource, false)

    /**
     * Emitted when all layers and sources have finished loading.
     */
    public val loaded get() = loadingSource.becameFalse()

    private val movingSource = createEventSource<Boolean>()

    /**
     * Whenever the viewport is being zoomed or panned.
     */
    public var isMoving: Boolean by event(movingSource, false)
        private set

    /**
     * Emitted when the viewport stops moving.
     */
    public val moveEnded get() = movingSource.becameFalse()

    /**
     * The view state of the map.
     */
    public var region: MapRegion by event(regionChangedSource, initialRegion)
        private set

    private val zoomRegionChanges =
        RegionPropertyChangeEvents(initialRegion, moved, moveEnded) { it.zoomLevel }
    private val rotateRegionChanges =
        RegionPropertyChangeEvents(initialRegion, moved, moveEnded) { it.bearing }
    private val tiltChangeEvents =
        RegionPropertyChangeEvents(initialRegion, moved, moveEnded) { it.pitch }

    /**
     * The current basemap.
     */
    public var basemap: Any = Any()
        private set

    private val basemapChangingSource = createEventSource<Boolean>()

    /**
     * Whether the map is currently changing its basemap.
     */
    public var isBasemapChanging: Boolean by event(basemapChangingSource, false)
        private set
    private val basemapChanging = basemapChangingSource.becameTrue()
    public val basemapChanged = basemapChangingSource.becameFalse()

    private val localeSource = createEventSource<Locale>()
    private var locale: Locale? by optionalEvent(localeSource, options.locale)

    /**
     * Emitted when the locale changes.
     */
    public val localeChanged: EventSource<Locale> get() = localeSource

    private val worldViewSource = createEventSource<WorldView>()
    private var worldView: WorldView? by optionalEvent(worldViewSource, options.worldView)

    /**
     * Emitted when the world view changes.
     */
    public val worldViewChanged: EventSource<WorldView> get() = worldViewSource

    private val projectionChanged = eventSourceOf<MapProjection>()

    /**
     * The images available to this map, starting with a transparent placeholder image.
     */
    public val images: Cache<String, Bitmap> = Cache<String, Bitmap>().also { cache ->
        EMPTY_IMAGE?.let { cache.add("__empty", it) }
    }

    /**
     * The collection of layers included on this map.
     */
    public val layers: Stack<Layer> = Stack()
    private val bottomLayers = mutableListOf<Layer>()
    private val middleLayers = mutableListOf<Layer>()
    private val topLayers = mutableListOf<Layer>()

    /**
     * The collection of sources available for layers to query.
     */
    public val sources: Cache<String, Source> = Cache()

    private val disposables = CompositeDisposable()

    init {
        logDebug { "$this created" }
        disposables += layers.added.subscribe { onAdd(it) }
        disposables += layers.removed.subscribe { onRemove(it) }
        disposables += layers.arranged.subscribe { onArrange(it) }
        // Only entries whose value differs by reference from the previous one dispose the old
        // source and sync the new one's active state. Re-adding the same instance under its key
        // therefore changes nothing.
        disposables += sources.added.subscribe { events ->
            events
                .filter { it.previous !== it.value }
                .forEach { event ->
                    logDebug { "Source ${event.value} was replaced in $this" }
                    event.previous?.dispose()
                    event.value.setActive(isActive)
                }
            logDebug {
                "Sources ${events.map { it.key }} added to $this for a total of ${sources.size} sources"
            }
            // Every added event, replaced or not, subscribes to readiness so the loading flag is
            // recomputed from all sources and layers. That keeps it from flipping to false while
            // others still load.
            events.forEach { event ->
                event.value.ready.subscribeAndAutoDispose(disposables) {
                    isLoading = sourcesAndLayersLoading
                }
                // A source that is not ready sets loading right away, because its ready event
                // fires only later.
                if (!event.value.isReady) isLoading = true
            }
        }
        disposables += sources.removed.subscribe { events ->
            logDebug {
                "Sources ${events.map { it.key }} removed from $this reducing the total to ${sources.size} sources"
            }
            // Recomputed before the removed sources are disposed; by this point the removed
            // entries are no longer in sources, so they do not count toward loading.
            isLoading = sourcesAndLayersLoading
            events.forEach { event ->
                event.value.dispose()
            }
        }
        disposables += animator.frameChanging.subscribe { event ->
            layers.items.values.forEach { layer ->
                layer.onFrameChanging(this, event)
            }
            // Each frame change first notifies every layer and then, when a non-negative timeout
            // is set and any layer is still loading animation frames, holds the animator for
            // loadingTimeout. The layer loaded handler below resumes it once no layer is still
            // loading animation.
            if (!loadingTimeout.isNegative && layers.items.values.isAnimationLoading()) {
                animator.delay(loadingTimeout)
            }
        }
    }

    private inline fun logDebug(message: () -> String) {
        val severity = Severity.Debug
        if (PangeaLogConfig.minSeverity <= severity) {
            val text = message()
            val tag = "${PangeaLogConfig.tag}: MapViewport"
            PangeaLogConfig.logWriterList.forEach { it.log(severity, text, tag, null) }
        }
    }

    private fun onAdd(entries: List<StackEntry<Layer>>) {
        logDebug {
            "Layers ${entries.map { it.id }} added to $this for a total of ${layers.size} layers"
        }
        entries.forEach { entry ->
            val layer = entry.item
            if (layer is LocationLayer) {
                // The layer being added is already in the stack when this runs, so the count
                // includes it and one LocationLayer passes. A second one makes the count 2 and
                // throws IllegalStateException.
                check(layers.items.values.count { it is LocationLayer } <= 1) {
                    "A map may only have a single LocationLayer"
                }
            }
            layer
                .loaded
                .subscribeAndAutoDispose(disposables) {
                    isLoading = sourcesAndLayersLoading
                    // Resumes the animator held back by the frame-change delay only when no layer
                    // is still loading animation frames. With a negative timeout no delay was
                    // applied, so no resume is needed.
                    if (!loadingTimeout.isNegative && !layers.items.values.isAnimationLoading()) {
                        animator.resume()
                    }
                }
            layer
                .loading
                .subscribeAndAutoDispose(disposables) {
                    isLoading = true
                }
            // A layer that is already loading when added raises the flag at once, since its
            // loading event has already passed.
            if (layer.isLoading) isLoading = true
            layer
                .slotChanged
                .subscribeAndAutoDispose(disposables) {
                    changeLayerSlot(layer)
                }
            // A new layer takes on the current active state of the viewport.
            layer.setActive(isActive)
            initializeLayerForMap(layer)
            // Subscribers receive the stack-wide index first, then the index within the layer's
            // slot.
            addLayer(layer, entry.index)
            addLayer(layer, insertLayerIntoSlot(layer), layer.slot)
        }
    }

    private fun onRemove(entries: List<StackEntry<Layer>>) {
        logDebug {
            "Layers ${entries.map { it.id }} removed from $this reducing the total to ${layers.size} layers"
        }
        // Recomputed once for the whole batch, after the entries have left the stack.
        isLoading = sourcesAndLayersLoading
        entries.forEach { entry ->
            val layer = entry.item
            // The slot index is captured before the layer is removed from its slot list, because
            // removeLayer needs the position it held there.
            val slotIndex = removeLayerFromSlot(layer, layer.slot)
            removeLayer(layer, entry.index)
            removeLayer(layer, slotIndex, layer.slot)
            layer.dispose()
        }
    }

    private fun onArrange(event: StackArrangedEvent<Layer>) {
        val item = event.item
        // The old slot index is taken before reinserting, so subclasses get both the old and the
        // new position within the slot. Removing first keeps a layer from being listed twice in
        // its slot.
        val oldIndex = removeLayerFromSlot(item, item.slot)
        val newIndex = insertLayerIntoSlot(item)
        arrangeLayer(item, event.previousIndex, event.index)
        arrangeLayer(item, oldIndex, newIndex, item.slot)
    }

    override fun activate() {
        // Does nothing while already active. deactivate, by contrast, always runs and always
        // notifies every layer and source.
        if (!isActive) {
            logDebug { "$this activated" }
            isActive = true
            // The animator is activated before layers and sources, and deactivated after them.
            // This bracket keeps the animator running whenever any child is active.
            animatorReference.activate()
            layers.items.values.forEach { it.activate() }
            sources.entries.forEach { it.value.activate() }
        }
    }

    override fun deactivate() {
        logDebug { "$this deactivated" }
        isActive = false
        layers.items.values.forEach { it.deactivate() }
        sources.entries.forEach { it.value.deactivate() }
        animatorReference.deactivate()
    }

    override fun dispose() {
        logDebug { "$this disposed" }
        // isActive is set to false before anything is torn down, so handlers that see the change
        // still find the layers and sources in place.
        isActive = false
        isDisposed = true
        layers.dispose()
        sources.dispose()
        images.dispose()
        behaviors.dispose()
        touch.dispose()
        animatorReference.dispose()
        // Subscriptions are disposed only after layers and sources are disposed, so the removal
        // events raised by that disposal are still handled.
        disposables.dispose()
        // The event sources are completed last, after everything that could emit into them has
        // been disposed.
        loadingSource.complete()
        movingSource.complete()
        regionChangedSource.complete()
        zoomRegionChanges.complete()
        tiltChangeEvents.complete()
        rotateRegionChanges.complete()
        localeSource.complete()
        worldViewSource.complete()
    }

    /**
     * The current bounds for the map.
     */
    public val bounds: GeoBounds get() = region.bounds

    /**
     * The current center point of the view.
     */
    public val geoCenter: GeoPoint get() = region.geoCenter

    /**
     * The current zoom level of the [region].
     */
    public val zoomLevel: Double get() = region.zoomLevel

    /**
     * Emitted when the [zoomLevel] changes.
     */
    public val zoomed get() = zoomRegionChanges.changed

    /**
     * The current bearing of the [region].
     */
    public val bearing: Double get() = region.bearing

    /**
     * The current pitch of the [region].
     */
    public val pitch: Double get() = region.pitch

    public abstract val behaviors: MapBehaviors

    public abstract val touch: MapTouch

    /**
     * Moves the view to the specified [view].
     */
    public fun move(view: ViewOptions) {
        move(view, AnimationOptions())
    }

    /**
     * Moves the view to the specified [view] with the specified [animation].
     */
    public fun move(view: ViewOptions, animation: AnimationOptions) = move(view, animation) {}

    public fun move(view: ViewOptions, animation: AnimationOptions, callback: (Boolean) -> Unit) {
        val state = convertViewOptions(view)
        moveView(state, animation, callback)
    }

    /**
     * Converts the [view] into a [CameraState] to be used for the basis of animation.
     */
    protected open fun convertViewOptions(view: ViewOptions): CameraState {
        // Without an origin or offset the requested center is used as is. zoomLevel and pitch are
        // clamped to their ranges, but bearing is not.
        return if (view.offset == null && view.origin == null) {
            CameraState(
                view.geoCenter ?: geoCenter,
                view.zoomLevel?.coerceIn(zoomRange) ?: zoomLevel,
                view.bearing ?: bearing,
                view.pitch?.coerceIn(pitchRange) ?: pitch
            )
        } else {
            // With an origin or offset, the geo point at the requested center is placed at screen
            // point origin + offset. For example, on an 800x600 view with origin (100, 100) and no
            // offset, the shift is diff = (300, 200). The camera center is moved that far in
            // Mercator pixels at the target zoom, so the requested point ends up at (100, 100).
            val center = Point(size.width / 2.0, size.height / 2.0)
            val (originX, originY) = view.origin ?: center
            val offset = view.offset
            val x = originX + (offset?.x ?: 0.0)
            val y = originY + (offset?.y ?: 0.0)
            val diffX = center.x - x
            val diffY = center.y - y
            val zoom = (view.zoomLevel ?: zoomLevel).coerceIn(zoomRange)
            val origin = view.geoCenter ?: geoCenter
            // The projection uses the scaled tile size. With pixelRatio 2 the tiles are 512 px, so
            // pixel offsets match device pixels.
            val pixels = MercatorProjection.convertToPixel(origin, zoom, tileDimensionSize)
            CameraState(
                MercatorProjection.convertToGeo(
                    Point(pixels.x + diffX, pixels.y + diffY),
                    zoom,
                    tileDimensionSize
                ),
                zoom,
                view.bearing ?: bearing,
                view.pitch?.coerceIn(pitchRange) ?: pitch
            )
        }
    }

    private fun moveView(state: CameraState, options: AnimationOptions, callback: (Boolean) -> Unit) {
        when {
            !options.enabled -> {
                // With animation disabled, the camera jumps only when at least one component
                // differs. Otherwise the callback is called with true at once, so callers always
                // get a callback.
                if (geoCenter != state.geoCenter ||
                    zoomLevel != state.zoomLevel ||
                    bearing != state.bearing ||
                    pitch != state.pitch
                ) {
                    jumpCamera(state, callback)
                } else {
                    callback(true)
                }
            }

            options.flying -> flyCamera(state, options, callback)
            else -> moveCamera(state, options, callback)
        }
    }

    /**
     * Moves the center position to a specified [geoPoint].
     */
    public fun center(geoPoint: GeoPoint) {
        center(geoPoint, AnimationOptions.NOT_ANIMATING)
    }

    /**
     * Moves the center position to a specified [geoPoint].
     */
    public fun center(geoPoint: GeoPoint, animation: AnimationOptions) = center(geoPoint, animation) {}

    public fun center(geoPoint: GeoPoint, animation: AnimationOptions, callback: (Boolean) -> Unit) {
        move(ViewOptions(geoCenter = geoPoint), animation, callback)
    }

    /**
     * converts this point on this map to the corresponding [GeoPoint].
     */
    public abstract fun convertToGeo(point: Point): GeoPoint

    /**
     * Moves the map to a new [zoom] level.
     */
    public fun zoom(zoom: Double) {
        zoom(zoom, AnimationOptions.NOT_ANIMATING)
    }

    /**
     * Moves the map to a new [zoom] level with the specified [animation].
     */
    public fun zoom(zoom: Double, animation: AnimationOptions) = zoom(zoom, animation) {}
    public fun zoom(zoom: Double, animation: AnimationOptions, callback: (Boolean) -> Unit) {
        move(ViewOptions(zoomLevel = zoom), animation, callback)
    }

    /**
     * Moves the map to fit the specified [bounds] with the specified optional [animation].
     */
    public open fun fit(
        bounds: GeoBounds,
        padding: Padding = Padding.NONE,
        animation: AnimationOptions = AnimationOptions.NOT_ANIMATING,
        callback: (Boolean) -> Unit = {}
    ) {
        // Padding can exceed the view size. The zoom then uses a size clamped at 0, while the
        // origin keeps the unclamped, possibly negative, half size.
        val paddedWidth = size.width - padding.left - padding.right
        val paddedHeight = size.height - padding.top - padding.bottom
        val mapWidth = paddedWidth.coerceAtLeast(0.0)
        val mapHeight = paddedHeight.coerceAtLeast(0.0)
        val mapSize = Size(mapWidth, mapHeight)
        val zoomLevel = calculateZoomForBounds(bounds, mapSize)
        val origin = Point(
            x = paddedWidth / 2,
            y = paddedHeight / 2
        )
        // The offset is the north-west padding, so the bounds center lands at the middle of the
        // padded area rather than the middle of the whole view.
        val padNorthWest = Point(padding.left, padding.top)
        move(
            ViewOptions(
                geoCenter = bounds.center,
                zoomLevel = zoomLevel,
                bearing = 0.0,
                pitch = 0.0,
                origin = origin,
                offset = padNorthWest
            ), animation, callback
        )
    }

    /**
     * The smallest and largest values allowed for [pitch].
     */
    public abstract val pitchRange: DoubleRange

    /**
     * The smallest and largest values allowed for [zoomLevel].
     */
    public abstract val zoomRange: DoubleRange

    /**
     * Moves the view to the new [state] without animation and calls the [callback] when finished.
     */
    protected abstract fun jumpCamera(state: CameraState, callback: (Boolean) -> Unit)

    /**
     * Animates the view moving to the new [state] with a custom animation determined by the
     * specified [options] and calls the [callback] when finished.
     */
    protected abstract fun flyCamera(
        state: CameraState,
        options: AnimationOptions,
        callback: (Boolean) -> Unit
    )

    /**
     * Animates the view moving to the new [state] with a default animation determined by the
     * specified [options] and calls the [callback] when finished.
     */
    protected abstract fun moveCamera(
        state: CameraState,
        options: AnimationOptions,
        callback: (Boolean) -> Unit
    )

    /**
     * Calculates a zoom level where the [size] provided would include all of the [bounds].
     */
    protected open fun calculateZoomForBounds(
        bounds: GeoBounds,
        size: Size
    ): Double = MercatorProjection.convertToZoom(bounds, size, tileDimensionSize)

    /**
     * Changes the basemap to [basemap] and calls the [callback] once it has been changed.
     */
    public abstract fun changeBasemap(basemap: Any, callback: () -> Unit)

    protected fun processOptions(options: MapViewportOptions) {
        addSourcesAndLayers(options)
        if (options.animator == null) {
            slideAnimator(options, null)
        }
    }

    /**
     * Adds the sources and layers provided by the [options].
     */
    private fun addSourcesAndLayers(options: MapViewportOptions) {
        sources.add(options.sources)
        // Layers are added one at a time, so each goes through onAdd separately, including the
        // single LocationLayer check.
        options.layers.forEach { layers += it }
    }

    private fun changeLayerSlot(layer: Layer) {
        // The layer's slot property already holds the new value when this runs, so the old slot is
        // recovered by searching the three slot lists instead of reading layer.slot.
        val oldSlot = layer.slotForLayer()
        val oldIndex = removeLayerFromSlot(layer, oldSlot)
        val newIndex = insertLayerIntoSlot(layer)
        moveLayer(layer, oldSlot, oldIndex, layer.slot, newIndex)
    }

    /**
     * Queries [bottomLayers], [middleLayers] and [topLayers] for the layer to determine which slot
     * it is in.
     */
    private fun Layer.slotForLayer(): LayerSlot = when {
        bottomLayers.contains(this) -> LayerSlot.BOTTOM
        middleLayers.contains(this) -> LayerSlot.MIDDLE
        topLayers.contains(this) -> LayerSlot.TOP
        else -> throw IllegalArgumentException("$id is not any the viewport")
    }

    /**
     * Removes [layer] from the list of [slot] and returns the index it had there.
     */
    private fun removeLayerFromSlot(layer: Layer, slot: LayerSlot): Int {
        val list = layersForSlot(slot)
        val index = list.indexOf(layer)
        list.removeAt(index)
        // Removes by the index found just above, so the layer must already be in this slot's list.
        // If it is not, indexOf gives -1 and removeAt throws, so callers must pass the slot the
        // layer is actually in.
        return index
    }

    /**
     * Inserts [layer] into the list of its slot and returns the index it was inserted at.
     */
    private fun insertLayerIntoSlot(layer: Layer): Int {
        val list = layersForSlot(layer.slot)
        // The index comes from the stack's order restricted to the layer's slot, so each slot list
        // mirrors the stack order within that slot. Every insert must come after the layer is in
        // the stack and before another layer of that slot is slotted.
        val index = layers.slottedIndexOf(layer)
        list.add(index, layer)
        return index
    }

    /**
     * Returns the list of [Layer] instances for the specified [slot].
     */
    private fun layersForSlot(slot: LayerSlot): MutableList<Layer> = when (slot) {
        LayerSlot.BOTTOM -> bottomLayers
        LayerSlot.MIDDLE -> middleLayers
        LayerSlot.TOP -> topLayers
    }

    /**
     * Determines whether any source is not ready or any layer is currently loading.
     */
    private val sourcesAndLayersLoading: Boolean
        get() = sources.entries.any { !it.value.isReady } ||
            layers.items.values.any { it.isLoading }

    protected open fun initializeLayerForMap(layer: Layer) {
        layer.addToMap(this)
    }

    protected fun setRegionTo(region: MapRegion) {
        this.region = region
    }

    protected fun setBasemapTo(basemap: Any) {
        this.basemap = basemap
    }

    protected fun setMovingState(isMoving: Boolean) {
        this.isMoving = isMoving
    }

    protected fun setBasemapChangingState(isChanging: Boolean) {
        this.isBasemapChanging = isChanging
    }

    private fun Activatable.setActive(active: Boolean) {
        if (active) {
            activate()
        } else {
            deactivate()
        }
    }

    private fun slideAnimator(options: MapViewportOptions, automation: AutomationOptions?) {
        val startTime = options.animatorOptions?.startTime
        options.exported?.let {
            if (animator.slidingEnabled) animator.slideBy(startTime, it)
        }
    }

    protected open fun addLayer(layer: Layer, index: Int) {}
    protected open fun addLayer(layer: Layer, index: Int, slot: LayerSlot) {}
    protected open fun removeLayer(layer: Layer, index: Int) {}
    protected open fun removeLayer(layer: Layer, index: Int, slot: LayerSlot) {}
    protected open fun arrangeLayer(layer: Layer, index: Int, toIndex: Int) {}
    protected open fun moveLayer(
        layer: Layer,
        fromSlot: LayerSlot,
        index: Int,
        toSlot: LayerSlot,
        toIndex: Int
    ) {}
    protected open fun arrangeLayer(layer: Layer, index: Int, toIndex: Int, slot: LayerSlot) {}

    public abstract val size: Size
    protected fun applyAutomationAfterLoad(automation: AutomationOptions?) {}

    public abstract fun calculateTiles(
        region: MapRegion,
        indexRange: IntRange,
        viewpointSize: Size,
        tileScheme: TileScheme,
        set: (Double, Double, Int, Int) -> Unit
    ): List<Tile>?

    public data class CameraState(
        val geoCenter: GeoPoint,
        val zoomLevel: Double,
        val bearing: Double,
        val pitch: Double
    )

    public companion object {
        private val EMPTY_IMAGE = createTransparentBitmap(1, 1)
    }
}
