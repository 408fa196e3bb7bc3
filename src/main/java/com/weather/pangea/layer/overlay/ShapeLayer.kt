package com.weather.pangea.layer.overlay

import com.weather.pangea.core.ComparableRange
import com.weather.pangea.core.Disposable
import com.weather.pangea.core.DoubleRange
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.StackArrangedEvent
import com.weather.pangea.core.createEventSource
import com.weather.pangea.core.event
import com.weather.pangea.layer.Layer
import com.weather.pangea.layer.LayerSlot
import com.weather.pangea.map.MapViewport
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.visual.CircleScale
import com.weather.pangea.visual.ImageScale
import com.weather.pangea.visual.LineScale
import com.weather.pangea.visual.PolygonScale
import com.weather.pangea.visual.TextScale

/**
 * A [Layer] drawn as [overlays][currentOverlays] by a [ShapeAdapter] that the map gives it.
 * Each drawing option has a `…Changed` event; the string options take Mapbox's values.
 */
public abstract class ShapeLayer(
    id: String,
    opacity: Double,
    zoomRange: DoubleRange,
    timeRange: ComparableRange,
    slidingEnabled: Boolean,
    animate: Boolean,
    fadeIn: DoubleRange?,
    fadeOut: DoubleRange?,
    slot: LayerSlot,
    circleScale: CircleScale,
    lineScale: LineScale,
    imageScale: ImageScale,
    textScale: TextScale,
    polygonScale: PolygonScale
) : Layer(id, opacity, zoomRange, timeRange, slidingEnabled, animate, fadeIn, fadeOut, slot) {

    /**
     * The overlays on display.
     */
    public abstract val currentOverlays: Set<Overlay>

    /**
     * Draws this layer on its map; set by the map.
     */
    public var adapter: ShapeAdapter? = null

    /**
     * Fed from the map's layer stack, filtered down to this layer.
     */
    private val arrangedSource = createEventSource<StackArrangedEvent<Layer>>()
    /**
     * Kept so removeFromMap() can end it.
     */
    private var arrangedSubscription: Disposable? = null

    /**
     * Emits when this layer moves in its map's stack.
     */
    public val arranged: EventSource<StackArrangedEvent<Layer>> get() = arrangedSource

    /**
     * Each drawing option pairs a private source, its read-only `…Changed` view and a property
     * whose setter emits on the source. dispose() completes every source.
     */
    private val circleScaleSource = createEventSource<CircleScale>()
    public val circleScaleChanged: EventSource<CircleScale> get() = circleScaleSource
    /**
     * Starts at the constructor value; the options below start at fixed defaults.
     */
    public var circleScale: CircleScale by event(circleScaleSource, circleScale)

    private val lineScaleSource = createEventSource<LineScale>()
    public val lineScaleChanged: EventSource<LineScale> get() = lineScaleSource
    public var lineScale: LineScale by event(lineScaleSource, lineScale)

    private val imageScaleSource = createEventSource<ImageScale>()
    public val imageScaleChanged: EventSource<ImageScale> get() = imageScaleSource
    public var imageScale: ImageScale by event(imageScaleSource, imageScale)

    private val textScaleSource = createEventSource<TextScale>()
    public val textScaleChanged: EventSource<TextScale> get() = textScaleSource
    public var textScale: TextScale by event(textScaleSource, textScale)

    private val polygonScaleSource = createEventSource<PolygonScale>()
    public val polygonScaleChanged: EventSource<PolygonScale> get() = polygonScaleSource
    public var polygonScale: PolygonScale by event(polygonScaleSource, polygonScale)

    /**
     * Overlap is off by default, for images and for texts.
     */
    private val imageOverlapEnabledSource = createEventSource<Boolean>()
    public val imageOverlapEnabledChanged: EventSource<Boolean> get() = imageOverlapEnabledSource

    /**
     * Whether images may overlap other symbols.
     */
    public var imageOverlapEnabled: Boolean by event(imageOverlapEnabledSource, false)

    private val textOverlapEnabledSource = createEventSource<Boolean>()
    public val textOverlapEnabledChanged: EventSource<Boolean> get() = textOverlapEnabledSource

    /**
     * Whether texts may overlap other symbols.
     */
    public var textOverlapEnabled: Boolean by event(textOverlapEnabledSource, false)

    /**
     * Paddings default to 2 pixels.
     */
    private val imageCollisionPaddingSource = createEventSource<Double>()
    public val imageCollisionPaddingChanged: EventSource<Double> get() = imageCollisionPaddingSource

    /**
     * The pixels around an image kept free of other symbols.
     */
    public var imageCollisionPadding: Double by event(imageCollisionPaddingSource, 2.0)

    private val textCollisionPaddingSource = createEventSource<Double>()
    public val textCollisionPaddingChanged: EventSource<Double> get() = textCollisionPaddingSource

    /**
     * The pixels around a text kept free of other symbols.
     */
    public var textCollisionPadding: Double by event(textCollisionPaddingSource, 2.0)

    /**
     * The string options are passed on as they are and not checked here.
     */
    private val pitchAlignmentSource = createEventSource<String>()
    public val pitchAlignmentChanged: EventSource<String> get() = pitchAlignmentSource

    /**
     * `"map"` to lay shapes on the tilted map, `"viewport"` to face the screen.
     */
    public var pitchAlignment: String by event(pitchAlignmentSource, "viewport")

    private val pitchScaleSource = createEventSource<String>()
    public val pitchScaleChanged: EventSource<String> get() = pitchScaleSource

    /**
     * `"map"` to shrink far shapes of a tilted map, `"viewport"` to keep their size.
     */
    public var pitchScale: String by event(pitchScaleSource, "map")

    private val rotationAlignmentSource = createEventSource<String>()
    public val rotationAlignmentChanged: EventSource<String> get() = rotationAlignmentSource

    /**
     * `"map"`, `"viewport"` or `"auto"`: what symbols turn with.
     */
    public var rotationAlignment: String by event(rotationAlignmentSource, "auto")

    private val textLineUprightSource = createEventSource<Boolean>()
    public val textLineUprightChanged: EventSource<Boolean> get() = textLineUprightSource

    /**
     * Whether text along a line is kept from turning upside down.
     */
    public var textLineUpright: Boolean by event(textLineUprightSource, true)

    /**
     * Defaults to 250 pixels between repeats.
     */
    private val textLineRepeatSource = createEventSource<Double>()
    public val textLineRepeatChanged: EventSource<Double> get() = textLineRepeatSource

    /**
     * The pixels between repeats of a text along a line.
     */
    public var textLineRepeat: Double by event(textLineRepeatSource, 250.0)

    private val textLineCenteredSource = createEventSource<Boolean>()
    public val textLineCenteredChanged: EventSource<Boolean> get() = textLineCenteredSource

    /**
     * Whether a text along a line shows once, at its center.
     */
    public var textLineCentered: Boolean by event(textLineCenteredSource, false)

    override fun attach(map: MapViewport) {
        super.attach(map)
        // Identity, not equality: another layer equal to this one does not trigger arranged.
        arrangedSubscription = map.layers.arranged.subscribe { if (it.item === this) arrangedSource.trigger(it) }
    }

    override fun removeFromMap() {
        // Null when the layer was never attached; the safe call covers that.
        arrangedSubscription?.dispose()
        super.removeFromMap()
    }

    override fun dispose() {
        // super.dispose() calls the overridden removeFromMap(), so the stack subscription ends
        // before arrangedSource completes.
        super.dispose()
        listOf(
            arrangedSource, circleScaleSource, lineScaleSource, imageScaleSource, textScaleSource,
            polygonScaleSource, imageOverlapEnabledSource, textOverlapEnabledSource, imageCollisionPaddingSource,
            textCollisionPaddingSource, pitchAlignmentSource, pitchScaleSource, rotationAlignmentSource,
            textLineUprightSource, textLineRepeatSource, textLineCenteredSource
        ).forEach { it.complete() }
    }
}
