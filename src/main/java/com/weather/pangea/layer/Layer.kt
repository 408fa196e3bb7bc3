package com.weather.pangea.layer

import com.weather.pangea.core.Activatable
import com.weather.pangea.core.ComparableRange
import com.weather.pangea.core.CompositeDisposable
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.Identifiable
import com.weather.pangea.core.Maybe
import com.weather.pangea.core.PropertyDelegates
import com.weather.pangea.core.becameFalse
import com.weather.pangea.core.becameTrue
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.event
import com.weather.pangea.core.optionalEvent
import com.weather.pangea.map.MapViewport
import kotlin.time.Instant

/**
 * A layer of a [MapViewport]. Once [added to a map][addToMap] it follows the map's moves and
 * animator frames, and [update] redraws it for [displayTime].
 *
 * @property slidingEnabled whether the layer's times follow a sliding animator
 * @property animate whether the animator waits for this layer to load its frames
 */
public abstract class Layer(
    final override val id: String,
    opacity: Double = 1.0,
    zoomRange: DoubleRange = DEFAULT_ZOOM_RANGE,
    timeRange: ComparableRange = DEFAULT_TIME_RANGE,
    public var slidingEnabled: Boolean = true,
    public var animate: Boolean = true,
    fadeIn: DoubleRange? = null,
    fadeOut: DoubleRange? = null,
    slot: LayerSlot = LayerSlot.TOP
) : Activatable, Identifiable {

    /**
     * Set only by dispose(), and never cleared.
     */
    final override var isDisposed: Boolean = false
        private set

    /**
     * Whether the layer is active; an inactive layer is not updated and draws with opacity 0.
     */
    public var isActive: Boolean = true
        private set

    /**
     * Every change goes through refreshEffectiveOpacity(), so while the layer is inactive the
     * effective opacity stays 0 whatever opacity is set to.
     */
    public var opacity: Double by PropertyDelegates.onChanged(opacity) {
        refreshEffectiveOpacity()
    }

    private val effectiveOpacitySource = createEventSource<Double>()

    /**
     * Emits the opacity the layer is drawn with: [opacity] while active, else 0.
     */
    public val effectiveOpacityChanged: EventSource<Double> get() = effectiveOpacitySource
    /**
     * Starts at the constructor's opacity; this matches because a layer starts active.
     */
    private var effectiveOpacity by event(effectiveOpacitySource, opacity)

    /**
     * The map zoom levels at which the layer shows.
     */
    public var zoomRange: DoubleRange by PropertyDelegates.onChanged(zoomRange) { update() }

    /**
     * The times at which the layer shows.
     */
    public var timeRange: ComparableRange by PropertyDelegates.onChanged(timeRange) { update() }

    private val fadeInSource = createEventSource<Maybe<DoubleRange>>()
    public val fadeInChanged: EventSource<Maybe<DoubleRange>> get() = fadeInSource

    /**
     * The zoom levels over which the layer fades in, if any.
     */
    public var fadeIn: DoubleRange? by optionalEvent(fadeInSource, fadeIn)

    private val fadeOutSource = createEventSource<Maybe<DoubleRange>>()
    public val fadeOutChanged: EventSource<Maybe<DoubleRange>> get() = fadeOutSource

    /**
     * The zoom levels over which the layer fades out, if any.
     */
    public var fadeOut: DoubleRange? by optionalEvent(fadeOutSource, fadeOut)

    private val slotSource = createEventSource<LayerSlot>()
    public val slotChanged: EventSource<LayerSlot> get() = slotSource
    public var slot: LayerSlot by event(slotSource, slot)

    private val loadingSource = createEventSource<Boolean>()

    /**
     * Whether the layer is loading data to display.
     */
    public var isLoading: Boolean by event(loadingSource, false)
        private set
    /**
     * loading and loaded fire on isLoading turning true and false.
     */
    public val loading: EventSource<Unit> = loadingSource.becameTrue()
    public val loaded: EventSource<Unit> = loadingSource.becameFalse()

    /**
     * The error of the last failed load, `null` once a load succeeds.
     */
    public var failure: Throwable? = null
        private set

    /**
     * The map this layer is on, if any.
     */
    public var map: MapViewport? = null
        private set
    /**
     * Holds the subscriptions to the current map; removeFromMap() clears them.
     */
    private val mapDisposables = CompositeDisposable()

    /**
     * The time of the animator frame on display.
     */
    public var displayTime: Instant? = null
        private set

    /**
     * The time of the frame the animator is about to show, while [isPreloading].
     */
    protected var preloadTime: Instant? = null
        private set

    /**
     * Whether the animator is changing to [preloadTime].
     */
    protected var isPreloading: Boolean = false
        private set

    /**
     * The time of the animator frame after the one on display (or preloading), if any.
     */
    protected val prefetchTime: Instant?
        get() {
            // No map or no animator gives no prefetch time.
            val times = map?.animator?.times ?: return null
            // While preloading, the next frame is counted from preloadTime, not displayTime.
            val index = times.indexOf(if (isPreloading) preloadTime else displayTime)
            // Wraps around: with times [t0, t1, t2] and t2 on display, (2 + 1) % 3 = 0 gives t0. A
            // time not in the list, or fewer than two times, gives null.
            return if (index < 0 || times.size < 2) null else times[(index + 1) % times.size]
        }

    /**
     * Puts this layer on [map]: it is attached, then follows the map's moves and frames.
     */
    public fun addToMap(map: MapViewport) {
        // Set first: resetDisplayTime() reads the animator through map, and update() does nothing
        // while map is null.
        this.map = map
        resetDisplayTime()
        attach(map)
        mapDisposables += map.moved.subscribe { onMoved() }
        mapDisposables += map.animator.frameChanged.subscribe {
            // A new frame ends any preload, so the update below renders and prefetches again.
            displayTime = it
            isPreloading = false
            update()
        }
        // Draws once right away instead of waiting for the first move or frame.
        update()
    }

    /**
     * Takes this layer off its map.
     */
    public open fun removeFromMap() {
        mapDisposables.clear()
        map = null
    }

    protected open fun attach(map: MapViewport) {}

    protected open fun onMoved() {
        update()
    }

    protected open fun doUpdate() {}

    /**
     * Loads the data of [prefetchTime] ahead of display.
     */
    protected open fun prefetch() {}

    /**
     * Redraws the layer when it is on a map and active ([force]: even when inactive), then
     * prefetches the next frame.
     */
    public fun update(force: Boolean = false) {
        // Off a map this does nothing, even with force.
        if (map != null && (isActive || force)) {
            doUpdate()
            // No prefetch while preloading; it runs again after the next frame change.
            if (!isPreloading) prefetch()
        }
    }

    /**
     * Called as [map]'s animator changes to the frame at [time]: the layer preloads it.
     */
    public fun onFrameChanging(map: MapViewport, time: Instant) {
        // preloadTime is set before isPreloading and update(), so doUpdate() and prefetchTime
        // already see the new time.
        preloadTime = time
        isPreloading = true
        update()
    }

    /**
     * Sets [displayTime] to the animator's current time.
     */
    protected fun resetDisplayTime() {
        displayTime = map?.animator?.currentTime
    }

    protected fun setLoadingState(value: Boolean) {
        isLoading = value
    }

    protected fun markFailure(error: Throwable) {
        failure = error
    }

    protected fun clearFailure() {
        failure = null
    }

    private fun refreshEffectiveOpacity() {
        effectiveOpacity = if (isActive) opacity else 0.0
    }

    override fun activate() {
        isActive = true
        refreshEffectiveOpacity()
    }

    override fun deactivate() {
        isActive = false
        refreshEffectiveOpacity()
    }

    override fun dispose() {
        // Leaves the map first, so deactivate() does not trigger a redraw on it.
        if (map != null) removeFromMap()
        deactivate()
        isDisposed = true
        // Completed last, so the 0 opacity emitted by deactivate() still reaches subscribers.
        listOf(effectiveOpacitySource, fadeInSource, fadeOutSource, slotSource, loadingSource)
            .forEach { it.complete() }
    }

    public companion object {
        /**
         * Covers every zoom level from 0 up.
         */
        public val DEFAULT_ZOOM_RANGE: DoubleRange = 0.0..Double.POSITIVE_INFINITY
        public val DEFAULT_TIME_RANGE: ComparableRange = Instant.DISTANT_PAST..Instant.DISTANT_FUTURE
    }
}
