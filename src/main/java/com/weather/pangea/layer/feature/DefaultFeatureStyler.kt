package com.weather.pangea.layer.feature

import com.weather.pangea.data.Feature
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.overlay.CircleOverlay
import com.weather.pangea.overlay.Overlay
import com.weather.pangea.overlay.PolygonOverlay
import com.weather.pangea.overlay.PolylineOverlay

/**
 * Draws a point as a blue circle, a line as a blue polyline and a closed ring (first point equal to
 * the last) as a blue polygon.
 */
public object DefaultFeatureStyler : FeatureStyler {
    private const val COLOR = 0xFF3388FF.toInt()
    /**
     * A translucent COLOR (alpha 0x55); it fits in an Int, so it needs no toInt().
     */
    private const val FILL = 0x553388FF
    private const val WHITE = 0xFFFFFFFF.toInt()

    override fun style(feature: Feature): List<Overlay> = when (val geometry = feature.geometry) {
        is GeoPoint -> listOf(CircleOverlay(geometry, 5.0, COLOR, WHITE, 1.0))
        is List<*> -> {
            // Elements that are not GeoPoint are dropped.
            val points = geometry.filterIsInstance<GeoPoint>()
            // The smallest closed ring is a triangle plus its repeated first point: 4 points. A
            // closed ring of 3 points stays a polyline.
            if (points.size > 3 && points.first() == points.last()) {
                listOf(PolygonOverlay(points, FILL, COLOR))
            } else {
                listOf(PolylineOverlay(points, COLOR, 2.0))
            }
        }
        else -> emptyList()
    }
}
