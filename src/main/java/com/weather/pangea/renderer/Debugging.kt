package com.weather.pangea.renderer

/**
 * A layer that can draw debugging aids.
 */
public interface Debugging {

    /**
     * If true, text elements are drawn showing each tile's coordinates.
     */
    public var drawGrid: Boolean
}
