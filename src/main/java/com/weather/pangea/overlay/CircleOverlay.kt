/*
 * Describes a circle overlay; radius, colours and stroke width go through displayed, so changing
 * each triggers the overlay's changed event, while geoPoint stays fixed.
 */
package com.weather.pangea.overlay

import com.weather.pangea.core.nextId
import com.weather.pangea.geography.GeoPoint

/**
 * A circle of [radius] pixels at [geoPoint]; colours are ARGB.
 */
public class CircleOverlay(
    public val geoPoint: GeoPoint,
    radius: Double,
    fillColor: Int,
    strokeColor: Int,
    strokeWidth: Double,
    id: String = nextId("circle")
) : Overlay(id) {
    public var radius: Double by displayed(radius)
    public var fillColor: Int by displayed(fillColor)
    public var strokeColor: Int by displayed(strokeColor)
    public var strokeWidth: Double by displayed(strokeWidth)
}
