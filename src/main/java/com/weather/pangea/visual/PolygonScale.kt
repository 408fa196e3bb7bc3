package com.weather.pangea.visual

/**
 * Scales the outline width of polygons by zoom: [factors] maps zoom levels to size factors, linear between them.
 */
public data class PolygonScale(val factors: Map<Double, Double>) {
    public companion object {
        /**
         * A single stop at zoom 0 with factor 1; add stops to vary widths by zoom.
         */
        public val DEFAULT: PolygonScale = PolygonScale(mapOf(0.0 to 1.0))
    }
}
