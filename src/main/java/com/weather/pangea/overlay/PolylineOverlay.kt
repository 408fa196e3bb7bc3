package com.weather.pangea.overlay

import com.weather.pangea.core.nextId
import com.weather.pangea.geography.GeoPoint

/**
 * A line through [points], [width] pixels wide; the colour is ARGB.
 */
public class PolylineOverlay(
    public val points: List<GeoPoint>,
    color: Int,
    width: Double,
    id: String = nextId("polyline")
) : Overlay(id) {
    /**
     * The colour and width can change after creation; the points are fixed once built.
     */
    public var color: Int by displayed(color)
    public var width: Double by displayed(width)
}
