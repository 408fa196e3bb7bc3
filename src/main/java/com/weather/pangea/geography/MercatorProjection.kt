package com.weather.pangea.geography

import com.weather.pangea.core.Point
import com.weather.pangea.core.Size
import com.weather.pangea.data.DataTile
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sinh
import kotlin.math.tan

/**
 * Web Mercator maths. Pixels count from the north-west corner of the world, which is
 * `tileSize * 2^zoom` pixels wide at a zoom.
 */
public object MercatorProjection {

    /**
     * The latitude at which the world is square; clamping to it keeps tan finite at the poles.
     */
    private const val MAX_LATITUDE = 85.05112877980659

    public fun convertToPixel(geo: GeoPoint, zoom: Double, tileSize: Int): Point {
        // Tile size 256 at zoom 2 gives a world 1024 pixels wide.
        val worldSize = tileSize * 2.0.pow(zoom)
        // Latitude 0 and longitude 0 at zoom 0 with 256 pixel tiles give (128, 128); poles clamp
        // to the top and bottom edges.
        val latitude = Math.toRadians(geo.latitude.coerceIn(-MAX_LATITUDE, MAX_LATITUDE))
        return Point(
            (geo.longitude + 180) / 360 * worldSize,
            (1 - ln(tan(PI / 4 + latitude / 2)) / PI) / 2 * worldSize
        )
    }

    public fun convertToGeo(point: Point, zoom: Double, tileSize: Int): GeoPoint {
        // No clamp here: y outside 0 to worldSize gives latitudes past the limit.
        val worldSize = tileSize * 2.0.pow(zoom)
        return GeoPoint(
            Math.toDegrees(atan(sinh(PI * (1 - 2 * point.y / worldSize)))),
            point.x / worldSize * 360 - 180
        )
    }

    /**
     * The largest zoom at which [bounds] fits in [size].
     */
    public fun convertToZoom(bounds: GeoBounds, size: Size, tileSize: Int): Double {
        val southWest = convertToPixel(bounds.southWest, 0.0, tileSize)
        val northEast = convertToPixel(bounds.northEast, 0.0, tileSize)
        // y grows southward, so south minus north is the height. WORLD in 512 by 512 with 256
        // pixel tiles gives log2(2) = 1.
        return min(
            log2(size.width / (northEast.x - southWest.x)),
            log2(size.height / (southWest.y - northEast.y))
        )
    }

    public fun convertToBounds(tile: DataTile): GeoBounds {
        // The maths below counts rows from the north, as XYZ does.
        val xyz = tile.changeScheme(TileScheme.XYZ)
        val zoom = xyz.z.toDouble()
        // With tile size 1, tile numbers are pixel positions; the south-west corner is on row y +
        // 1. Tile (0, 0, 1) spans longitude -180 to 0 and latitude 0 to the limit.
        return GeoBounds(
            convertToGeo(Point(xyz.x.toDouble(), xyz.y + 1.0), zoom, 1),
            convertToGeo(Point(xyz.x + 1.0, xyz.y.toDouble()), zoom, 1)
        )
    }

    /**
     * [bounds] grown to the edges of the tiles of [zoom] that it touches.
     */
    public fun calculateTileBounds(bounds: GeoBounds, zoom: Int): GeoBounds {
        val zoomLevel = zoom.toDouble()
        val southWest = convertToPixel(bounds.southWest, zoomLevel, 1)
        // Tile size 1 makes these tile coordinates. At zoom 1, longitude 10 is x 1.06; the floor
        // gives 1, which is longitude 0, and the ceiling gives 2, which is 180.
        val northEast = convertToPixel(bounds.northEast, zoomLevel, 1)
        // Rows stay inside the world, which rounding at the poles could otherwise leave.
        return GeoBounds(
            convertToGeo(Point(floor(southWest.x), ceil(southWest.y).coerceAtMost(2.0.pow(zoom))), zoomLevel, 1),
            convertToGeo(Point(ceil(northEast.x), floor(northEast.y).coerceAtLeast(0.0)), zoomLevel, 1)
        )
    }
}
