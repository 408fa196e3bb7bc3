package com.weather.pangea.renderer

/**
 * A layer drawn from tiles, with its caches.
 */
interface TileLayer {

    /**
     * Local layer alpha.
     */
    var opacity: Float

    /**
     * Geographic bounding box where tiles will be drawn.
     */
    var boundingBox: GeodeticBoundingBox

    /**
     * Minimum and maximum zoom levels where tiles will be drawn.
     */
    var zoomRange: ZoomRange

    /**
     * Offset to zoom level when accessing tiles.
     */
    var zoomOffset: Int

    /**
     * Frame time for the layer. Units in seconds from UNIX Epoch time.
     */
    var time: Long

    /**
     * If true, the layer is not rendered, but tiles are still placed in tile caches.
     */
    var hidden: Boolean

    /**
     * Show empty tiles as placeholders.
     */
    var enablePlaceholders: Boolean

    /**
     * Clears new tile cache and lets buffered tiles drain into old tile cache.
     */
    fun cancelPendingTileRequests()

    /**
     * Clears all tile caches.
     */
    fun clearAllTiles()

    /**
     * Deletes allocated cache buffer.
     */
    fun purgeTextureCache()
}
