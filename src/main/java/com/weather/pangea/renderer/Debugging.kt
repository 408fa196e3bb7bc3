package com.weather.pangea.renderer

/**
 * A layer that can draw debugging aids.
 */
interface Debugging {

    /**
     * If true, text elements are drawn showing each tile's coordinates.
     */
    var drawGrid: Boolean
}
