package com.weather.pangea.renderer

/**
 * How values between samples or colors are found.
 */
enum class InterpolationMode {
    /**
     * Takes the closest sample as is, without blending it with its neighbours.
     */
    NEAREST,
    LINEAR
}
