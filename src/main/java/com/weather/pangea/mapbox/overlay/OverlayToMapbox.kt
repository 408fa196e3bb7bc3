/*
 * Turns an overlay into the GeoJSON Feature text a Mapbox GeoJSON source takes: a when over the
 * sealed Overlay kinds builds a geometry map and a properties map, and JsonObjectDsl writes them
 * with the id. The "kind" value is what the DataDrivenLayers filters match to route each feature
 * to its fill, line, circle or symbol layer.
 */
package com.weather.pangea.mapbox.overlay

import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.overlay.PolygonOverlay
import com.weather.pangea.overlay.PolylineOverlay
import com.weather.pangea.overlay.TextOverlay

/**
 * This overlay as one GeoJSON Feature: its id, geometry and style values, with "kind" naming the
 * overlay kind; colours are CSS `rgba` texts and a text's font stack is [defaultFont], then [fonts].
 */
internal fun Overlay.toMapbox(fonts: List<String>, defaultFont: String): CharSequence {
    val (geometry, properties) = when (this) {
        is CircleOverlay -> point(geoPoint) to mapOf(
            "kind" to "circle",
            "radius" to radius,
            "fillColor" to rgba(fillColor),
            "strokeColor" to rgba(strokeColor),
            "strokeWidth" to strokeWidth
        )
        is PolylineOverlay -> mapOf("type" to "LineString", "coordinates" to points.map(::position)) to mapOf(
            "kind" to "polyline",
            "strokeColor" to rgba(color),
            "strokeWidth" to width
        )
        is PolygonOverlay -> {
            // A GeoJSON ring must end on its first point, so an open ring is closed by repeating
            // it, e.g. A,B,C becomes A,B,C,A; an empty list stays empty, as both ends are null.
            val ring = if (points.firstOrNull() == points.lastOrNull()) points else points + points.first()
            mapOf("type" to "Polygon", "coordinates" to listOf(ring.map(::position))) to mapOf(
                "kind" to "polygon",
                "fillColor" to rgba(fillColor),
                "strokeColor" to rgba(strokeColor),
                "strokeWidth" to 1.0
            )
        }
        is TextOverlay -> point(geoPoint) to mapOf(
            "kind" to "text",
            "text" to text,
            "fillColor" to rgba(color),
            "size" to size,
            "font" to listOf(defaultFont) + fonts
        )
    }
    return JsonObjectDsl().apply {
        with("type", "Feature")
        with("id", id)
        with("geometry", geometry)
        with("properties", properties)
    }.create()
}

/**
 * GeoJSON positions put longitude first, then latitude.
 */
private fun position(point: GeoPoint) = listOf(point.longitude, point.latitude)

private fun point(point: GeoPoint) = mapOf("type" to "Point", "coordinates" to position(point))

/**
 * Alpha is the top byte, shifted unsigned so it stays positive, then scaled to 0..1; e.g.
 * 0x80FF0000 gives rgba(255, 0, 0, 0.50196...).
 */
private fun rgba(argb: Int) =
    "rgba(${argb shr 16 and 0xff}, ${argb shr 8 and 0xff}, ${argb and 0xff}, ${(argb ushr 24) / 255.0})"
