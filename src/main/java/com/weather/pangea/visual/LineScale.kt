package com.weather.pangea.visual

/**
 * Scales the size of lines by zoom: [factors] maps zoom levels to size factors, linear between them.
 */
public data class LineScale(val factors: Map<Double, Double>) {
    public companion object {
        /**
         * A single stop at zoom 0 with factor 1; add stops to vary sizes by zoom.
         */
        public val DEFAULT: LineScale = LineScale(mapOf(0.0 to 1.0))
    }
}
