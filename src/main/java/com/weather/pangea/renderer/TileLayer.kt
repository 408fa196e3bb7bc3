package com.weather.pangea.renderer

/**
 * A layer drawn from tiles, with its caches.
 */
public interface TileLayer {

    /**
     * Local layer alpha.
     */
    public var opacity: Float

    /**
     * Geographic bounding box where tiles will be drawn.
     */
    public var boundingBox: GeodeticBoundingBox

    /**
     * Minimum and maximum zoom levels where tiles will be drawn.
     */
    public var zoomRange: ZoomRange

    /**
     * Offset to zoom level when accessing tiles.
     */
    public var zoomOffset: Int

    /**
     * Frame time for the layer. Units in seconds from UNIX Epoch time.
     */
    public var time: Long

    /**
     * If true, the layer is not rendered, but tiles are still placed in tile caches.
     */
    public var hidden: Boolean

    /**
     * Show empty tiles as placeholders.
     */
    public var enablePlaceholders: Boolean

    /**
     * Clears new tile cache and lets buffered tiles drain into old tile cache.
     */
    public fun cancelPendingTileRequests()

    /**
     * Clears all tile caches.
     */
    public fun clearAllTiles()

    /**
     * Deletes allocated cache buffer.
     */
    public fun purgeTextureCache()
}
