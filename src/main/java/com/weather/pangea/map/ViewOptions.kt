package com.weather.pangea.map

import com.weather.pangea.core.Point
import com.weather.pangea.geography.GeoPoint

/**
 * A camera to move to; `null` keeps the current value. With an [origin] or [offset], [geoCenter]
 * is placed at the screen point [origin] (the view's center by default) plus [offset].
 */
public class ViewOptions(
    public val geoCenter: GeoPoint? = null,
    public val zoomLevel: Double? = null,
    public val bearing: Double? = null,
    public val pitch: Double? = null,
    public val origin: Point? = null,
    public val offset: Point? = null
)
