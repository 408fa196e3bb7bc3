package com.weather.pangea.renderer

import android.content.res.Resources
import com.mapbox.maps.CustomLayerRenderParameters
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

/**
 * A layer class to render particles which traces the movement of wind. Each particle is represented as a single line
 * and the colors from the palette or rendering color is based on the speed of the wind.
 */
class WindLayer(wind: LayerIO) : Layer, TileLayer, PaletteColoring, DataFiltering {

    /**
     * Native peer of the layer class.
     */
    private val ptr = AtomicLong(newNativePeer(wind, Resources.getSystem().displayMetrics.density))

    /**
     * The wind layer doesn't support placeholders.
     */
    override var enablePlaceholders: Boolean = false

    /**
     * Layer doesn't support bounding box. Defaults to (0,0,0,0)
     */
    override var boundingBox = GeodeticBoundingBox(0.0, 0.0, 0.0, 0.0)

    /**
     * If set to true, the wind renderer draws the particles as lines but will not draw the arrow icons.
     */
    var drawLines: Boolean external get external set

    /**
     * If set to true, the wind renderer draws the particles as icons but will not draw lines.
     */
    var drawSprites: Boolean external get external set

    /**
     * The tail length of the particles: the smaller, the longer.
     */
    var particlesTailLength: Float external get external set

    /**
     * Local layer alpha.
     */
    override var opacity: Float external get external set

    init {
        particlesTailLength = 0.95f
        opacity = 1.0f
    }

    /**
     * Frame time for the layer. Units in seconds from UNIX Epoch time.
     * Can be set to 0 to force finding first non-zero time and constant animation from that point on.
     */
    override var time: Long external get external set

    /**
     * Minimum and maximum zoom levels where tiles will be drawn.
     */
    override var zoomRange: ZoomRange external get external set

    /**
     * Offset to zoom level when accessing tiles
     */
    override var zoomOffset: Int external get external set

    /**
     * Controls hiding the layer rendering.
     * If set to true, layer will not be rendered, but tiles will still be placed in tile caches.
     */
    override var hidden: Boolean external get external set

    /**
     * Use closest color in the palette for values above the maximum range.
     */
    override var extendedMaximum: Boolean external get external set

    /**
     * Use closest color in the palette for values below the minimum range.
     */
    override var extendedMinimum: Boolean external get external set

    /**
     * Initializes the layer.
     *
     * This method is called by the render thread.
     */
    external override fun initialize()

    /**
     * Deinitializes the layer (and potentially frees its resources).
     *
     * This method is called by the render thread.
     */
    external override fun deinitialize()

    /**
     * Indicates that the context had been lost.
     * Tells the layer to discard current non-shared resources.
     *
     * This method is called by the render thread.
     */
    external override fun contextLost()

    /**
     * Renders the current frame.
     */
    external override fun render(params: CustomLayerRenderParameters)

    /**
     * Closes the layer (and frees its resources).
     *
     * This method is called by the render thread.
     */
    external override fun close()

    /**
     * deletes allocated cache buffer
     */
    external override fun purgeTextureCache()

    /**
     * Clears new tile cache and lets buffered tiles drain into old tile cache
     */
    external override fun cancelPendingTileRequests()

    /**
     * Clears all tile caches
     */
    external override fun clearAllTiles()

    /**
     * Set a custom opaque color to render the particles instead of colorize them
     * with palette or speed magnitude.
     */
    external fun setColor(foregroundColor: Int, backgroundColor: Int,
                          speedColor: Int, turbulenceColor: Int)

    /**
     * Toggles use of the custom color set by [setColor].
     */
    external fun useColor(isColored: Boolean)

    /**
     * Sets a custom texture of particle.
     */
    external fun setSprite(bytes: ByteBuffer, opacity: Int)

    /**
     * Set palette.
     */
    external override fun setPalette(palette: Palette)

    /**
     * Set palette from a palette builder.
     */
    external override fun setPaletteBuilder(paletteBuilder: PaletteBuilder)

    /**
     * Set palette based on product with extra rules.
     * Also you can overwrite to manual configure palette builders.
     */
    external override fun setPaletteBuilderArray(paletteBuilders: Array<PaletteBuilder>, paletteRules: PaletteRulesWarpper)

    /**
     * Sets interpolation mode along the palette.
     * @see [Ramp.Builder.setInterpolation]
     */
    external override fun setPaletteInterpolation(interpolation: InterpolationMode)

    /**
     * Sets product interpolation between zoom levels. Uses Base interpolation by default.
     * @see [Ramp.Builder.setInterpolation]
     */
    external override fun setProductInterpolation(above: InterpolationMode, below: InterpolationMode)

    /**
     * After interpolation of data occurs, apply precision so floats are 'xx.xx'.
     * @param toPrecision: number of decimal places to round float
     */
    external override fun setPrecision(toPrecision: Int)

    /**
     * Sets interpolation between data samples mode.  Allows for smoothing of data.
     */
    external override fun setDataInterpolation(interpolation: InterpolationMode)

    /**
     * Experimental!! Data filter callback.
     */
    external override fun setDataFilter(filter: DataFilter)

    /**
     * Clear data filter callback method (calls original without filtering).
     */
    external override fun clearDataFilter()

    /**
     * Begins fade in min/max
     *
     * @param min begin minimum (value below 'min' will not be displayed)
     * @param max begin maximum (value above 'max' will not be displayed)
     * @param increasing value increases from originating extent if true or decreases if false
     */
    external override fun setFadeInMinMax(min: Double, max: Double, increasing: Boolean)

    /**
     * Begins fade out min/max
     *
     * @param min end minimum (value below 'min' will not be displayed)
     * @param max end maximum (value above 'max' will not be displayed)
     * @param increasing value moves to min toward max if true or max toward min if false
     */
    external override fun setFadeOutMinMax(min: Double, max: Double, increasing: Boolean)

    /**
     * The companion initializer runs before any WindLayer is constructed. That ordering lets
     * newNativePeer, which is called while initializing ptr, resolve to an already loaded native
     * library.
     */
    companion object {

        /**
         * Makes sure the native renderer is loaded before any layer is created.
         */
        init {
            // Accessing the instance forces the native renderer to load; the value is discarded.
            // The density passed to newNativePeer is read separately from the system display
            // metrics, not from any particular activity context, so it reflects the device screen
            // scale.
            RendererInitializer.instance
        }

        /**
         * Allocates the native layer.
         * @param wind tile data interface to load data
         * @param density is the pixel scale
         */
        @JvmStatic
        private external fun newNativePeer(wind: LayerIO, density: Float): Long
    }
}
