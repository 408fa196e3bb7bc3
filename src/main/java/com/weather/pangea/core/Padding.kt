package com.weather.pangea.core

/**
 * Space in pixels inside each edge of a view.
 */
public data class Padding(val left: Double, val top: Double, val right: Double, val bottom: Double) {
    public companion object {
        /**
         * No inset on any side.
         */
        public val NONE: Padding = Padding(0.0, 0.0, 0.0, 0.0)
    }
}
