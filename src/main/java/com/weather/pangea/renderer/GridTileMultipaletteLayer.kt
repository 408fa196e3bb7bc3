package com.weather.pangea.renderer

import com.mapbox.maps.CanonicalTileID
import com.mapbox.maps.CustomLayerRenderConfiguration
import com.mapbox.maps.CustomLayerRenderParameters
import java.util.concurrent.atomic.AtomicLong

/**
 * A layer class to render tiling maps based on multiple grid data at one time.  Allows for displaying
 * 2 different data products or the same product at 2 different times.
 */
class GridTileMultipaletteLayer(
    productTileOne: LayerIO,
    productTileTwo: LayerIO
) : Layer, TileLayer, Debugging, PaletteColoring, DataProbing, DataFiltering, Draping, MultiPaletteLayer {

    /**
     * Native peer of the layer class.
     */
    private val ptr = AtomicLong(newNativePeer(productTileOne, productTileTwo))

    /**
     * Local layer alpha.
     */
    override var opacity: Float external get external set

    init {
        opacity = 1f
    }

    /**
     * Geographic bounding box where tiles will be drawn.
     */
    override var boundingBox: GeodeticBoundingBox external get external set

    /**
     * Minimum and maximum zoom levels where tiles will be drawn.
     */
    override var zoomRange: ZoomRange external get external set

    /**
     * Offset to zoom level when accessing tiles
     */
    override var zoomOffset: Int external get external set

    /**
     * If set to true, tiles will only be drawn when draped over a valid elevation data.
     */
    override var enableDraping: Boolean external get external set

    /**
     * If set to true, text elements will be drawn showing each tile's coordinates.
     */
    override var drawGrid: Boolean external get external set

    /**
     * Frame time for the layer. Units in seconds from UNIX Epoch time.
     * Can be set to 0 to force finding first non-zero time and constant animation from that point on.
     */
    override var time: Long external get external set

    /**
     * Data is read in time order.  If product 1 and product 2 are the same product, product 1 is the more recent time.
     */
    override var timeProductOne: Long external get external set

    /**
     * Data is read in time order.  If product 1 and product 2 are the same product, product 2 is the older time.
     */
    override var timeProductTwo: Long external get external set

    /**
     * Controls hiding the layer rendering.
     * If set to true, layer will not be rendered, but tiles will still be placed in tile caches.
     */
    override var hidden: Boolean external get external set

    /**
     * Show empty tiles as placeholders.
     */
    override var enablePlaceholders: Boolean external get external set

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
     * Prerender custom layer data.
     */
    external override fun prerender(params: CustomLayerRenderParameters): CustomLayerRenderConfiguration

    /**
     * Renders the current frame.
     */
    external override fun render(params: CustomLayerRenderParameters)

    /**
     * Renders a tile in a scratch context for context sharing.
     * Context should be set before this method is called and left bound on return.
     *
     * This method is called (potentially) from a non-render thread.
     */
    external override fun renderToTile(params: CanonicalTileID)

    /**
     * Closes the layer (and frees its resources).
     *
     * This method is called by the render thread.
     */
    external override fun close()

    /**
     * Clears new tile cache and lets buffered tiles drain into old tile cache
     */
    external override fun cancelPendingTileRequests()

    /**
     * Clears all tile caches (placeholder tiles will not be removed)
     */
    external override fun clearAllTiles()

    /**
     * Set palette.  Only used for product one
     */
    external override fun setPalette(palette: Palette)

    /**
     * Set palette.  Only used for product one
     */
    external override fun setPaletteBuilder(paletteBuilder: PaletteBuilder)

    /**
     * Set palette based on product with extra rules.  Only used for product one.
     * Also you can overwrite to manual configure palette builders.
     */
    external override fun setPaletteBuilderArray(paletteBuilders: Array<PaletteBuilder>, paletteRules: PaletteRulesWarpper)

    /**
     * Sets base interpolation between colors mode in the palette.  Only used for product one.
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
     * multipalette method for getting value
     */
    external override fun getValue(latitude: Double, longitude: Double): Double?


    /**
     * multipalette method for getting values
     */
    external override fun getValueArray(latitude: Double, longitude: Double): DoubleArray

    /**
     * Fade in rendering of new tiles.
     */
    external override fun setFadeInMinMax(min: Double, max: Double, isEnabled: Boolean)

    /**
     * Fade out rendering of old tiles.
     */
    external override fun setFadeOutMinMax(min: Double, max: Double, isEnabled: Boolean)

    /**
     * deletes allocated cache buffer
     */
    external override fun purgeTextureCache()

    /**
     * The static initializer runs before the first instance is constructed. Because ptr is filled
     * by newNativePeer during construction, the native renderer has to be loaded by the time this
     * block finishes.
     */
    companion object {

        /**
         * Makes sure the native renderer is loaded before any layer is created.
         */
        init {
            // Touching the instance is what triggers native library loading; the returned value is
            // not used. Without this line, the first newNativePeer call for either product tile
            // would have no native implementation bound.
            RendererInitializer.instance
        }

        /**
         * Allocates the native layer.
         * @param productTileOne tile data interface to load data
         * @param productTileTwo tile data interface to load data
         */
        @JvmStatic
        private external fun newNativePeer(productTileOne: LayerIO, productTileTwo: LayerIO): Long
    }

}
