// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

import com.mapbox.geojson.CoordinateContainer
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh
import kotlin.math.tan

/**
 * The map of a view [width] x [height] pixels at [pixelRatio] pixels per point, with no view, drawing
 * or network: camera changes apply at once and call the camera callbacks; it starts with an empty
 * [Style]. The world is `256 * pixelRatio * 2^zoom` pixels wide and turned by the bearing;
 * pitch does not change the projection.
 */
public class MapboxMap(public val width: Double, public val height: Double, public val pixelRatio: Double) {

    private var cameraCallbacks = listOf<CameraChangedCallback>()

    public var cameraState: CameraState = CameraState(Point.fromLngLat(0.0, 0.0), 0.0, 0.0, 0.0)
        private set

    /**
     * The loaded style.
     */
    public var style: Style? = Style()
        private set

    public fun getBounds(): CameraBounds = CameraBounds(0.0, 22.0, 0.0, 85.0)

    /**
     * Moves the camera at once, within [getBounds].
     */
    public fun setCamera(cameraOptions: CameraOptions) {
        val limits = getBounds()
        val state = with(cameraOptions) {
            CameraState(
                center ?: cameraState.center,
                (zoom ?: cameraState.zoom).coerceIn(limits.minZoom, limits.maxZoom),
                bearing ?: cameraState.bearing,
                (pitch ?: cameraState.pitch).coerceIn(limits.minPitch, limits.maxPitch)
            )
        }
        if (state == cameraState) return
        cameraState = state
        cameraCallbacks.forEach { it.run(CameraChanged()) }
    }

    /**
     * Flies the camera to [cameraOptions] over [duration] milliseconds (`null`: the map's default).
     * The stand-in draws nothing, so it applies the camera as [setCamera] does, then calls [onEnd].
     */
    public fun flyTo(cameraOptions: CameraOptions, duration: Long?, onEnd: () -> Unit) {
        setCamera(cameraOptions)
        onEnd()
    }

    /**
     * Eases the camera to [cameraOptions] over [duration] milliseconds (`null`: the map's default).
     * The stand-in draws nothing, so it applies the camera as [setCamera] does, then calls [onEnd].
     */
    public fun easeTo(cameraOptions: CameraOptions, duration: Long?, onEnd: () -> Unit) {
        setCamera(cameraOptions)
        onEnd()
    }

    public fun subscribeCameraChanged(cameraChangedCallback: CameraChangedCallback): Cancelable {
        cameraCallbacks = cameraCallbacks + cameraChangedCallback
        return Cancelable { cameraCallbacks = cameraCallbacks - cameraChangedCallback }
    }

    /**
     * Replaces the style by an empty one for [style] (a URI) and calls [onStyleLoaded] at once.
     */
    public fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        val loaded = Style()
        this.style = loaded
        onStyleLoaded?.onStyleLoaded(loaded)
    }

    public fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val (x, y) = world(coordinate).zip(world(cameraState.center)) { a, b -> a - b }
        val angle = Math.toRadians(-cameraState.bearing)
        return ScreenCoordinate(
            width / 2 + x * cos(angle) - y * sin(angle),
            height / 2 + x * sin(angle) + y * cos(angle)
        )
    }

    public fun coordinateForPixel(pixel: ScreenCoordinate): Point {
        val dx = pixel.x - width / 2
        val dy = pixel.y - height / 2
        val angle = Math.toRadians(cameraState.bearing)
        val (centerX, centerY) = world(cameraState.center)
        val x = centerX + dx * cos(angle) - dy * sin(angle)
        val y = centerY + dx * sin(angle) + dy * cos(angle)
        val size = worldSize()
        return Point.fromLngLat(x / size * 360 - 180, Math.toDegrees(atan(sinh(PI * (1 - 2 * y / size)))))
    }

    /**
     * Calls [callback] at once with the features of the GeoJSON "data" of the sources of the style
     * layers [options] names (top layer first) whose projected coordinates' box meets [box].
     */
    public fun queryRenderedFeatures(
        box: ScreenBox,
        options: RenderedQueryOptions,
        callback: QueryFeaturesCallback
    ): Cancelable {
        val style = style
        val found = style?.layers.orEmpty().asReversed()
            .filter { options.layerIds?.contains(it["id"]) ?: true }
            .flatMap { layer ->
                val source = layer["source"] as? String ?: return@flatMap emptyList()
                val data = style?.getStyleSourceProperty(source, "data") as? String ?: return@flatMap emptyList()
                FeatureCollection.fromJson(data).features().orEmpty()
                    .filter { hits(points(it.geometry()).map(::pixelForCoordinate), box) }
                    .map { QueriedFeature(it) }
            }
        callback.run(found)
        // This Cancelable does nothing, since the callback has already run. Mapbox's cancels the
        // pending query.
        return Cancelable {}
    }

    /**
     * Matches only the box around a feature's projected points, ignoring circle radius and text
     * size. Mapbox tests what it rendered.
     */
    private fun hits(pixels: List<ScreenCoordinate>, box: ScreenBox) = pixels.isNotEmpty() &&
        pixels.minOf { it.x } <= box.max.x && pixels.maxOf { it.x } >= box.min.x &&
        pixels.minOf { it.y } <= box.max.y && pixels.maxOf { it.y } >= box.min.y

    private fun points(value: Any?): List<Point> = when (value) {
        is Point -> listOf(value)
        is CoordinateContainer<*> -> points(value.coordinates())
        is List<*> -> value.flatMap { points(it) }
        else -> emptyList()
    }

    private fun worldSize() = 256 * pixelRatio * 2.0.pow(cameraState.zoom)

    /**
     * The Web Mercator pixel of [point] from the world's north-west corner.
     */
    private fun world(point: Point): List<Double> {
        val size = worldSize()
        val latitude = Math.toRadians(point.latitude().coerceIn(-85.051128779807, 85.051128779807))
        return listOf((point.longitude() + 180) / 360 * size, (1 - ln(tan(PI / 4 + latitude / 2)) / PI) / 2 * size)
    }
}
