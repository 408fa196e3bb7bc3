package com.weather.pangea.overlay

import com.weather.pangea.core.nextId
import com.weather.pangea.geography.GeoPoint

/**
 * [text] at [geoPoint], [size] pixels high; the colour is ARGB.
 */
public class TextOverlay(
    public val geoPoint: GeoPoint,
    text: String,
    color: Int,
    size: Double,
    id: String = nextId("text")
) : Overlay(id) {
    /**
     * Text, colour and size can change after creation; the position is fixed once built.
     */
    public var text: String by displayed(text)
    public var color: Int by displayed(color)
    public var size: Double by displayed(size)
}
