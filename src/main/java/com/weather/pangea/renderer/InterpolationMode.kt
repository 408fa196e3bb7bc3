package com.weather.pangea.renderer

/**
 * How values between samples or colors are found.
 */
public enum class InterpolationMode {
    NEAREST,
    LINEAR
}
