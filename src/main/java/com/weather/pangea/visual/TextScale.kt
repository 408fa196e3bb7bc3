package com.weather.pangea.visual

/**
 * Scales the size of texts by zoom: [factors] maps zoom levels to size factors, linear between them.
 */
public data class TextScale(val factors: Map<Double, Double>) {
    public companion object {
        /**
         * A single stop at zoom 0 with factor 1; add stops to vary sizes by zoom.
         */
        public val DEFAULT: TextScale = TextScale(mapOf(0.0 to 1.0))
    }
}
