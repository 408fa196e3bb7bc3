package com.weather.pangea.renderer

/**
 * Builds a layer's palette.
 */
public class PaletteBuilder
