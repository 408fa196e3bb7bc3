package com.weather.pangea.renderer

/**
 * Builds a layer's palette.
 */
class PaletteBuilder
