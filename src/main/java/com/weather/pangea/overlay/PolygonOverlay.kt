package com.weather.pangea.overlay

import com.weather.pangea.core.nextId
import com.weather.pangea.geography.GeoPoint

/**
 * A filled area inside the ring of [points]; colours are ARGB.
 */
public class PolygonOverlay(
    public val points: List<GeoPoint>,
    fillColor: Int,
    strokeColor: Int,
    id: String = nextId("polygon")
) : Overlay(id) {
    /**
     * Both colours can change after creation; the points are fixed once built.
     */
    public var fillColor: Int by displayed(fillColor)
    public var strokeColor: Int by displayed(strokeColor)
}
