package com.weather.pangea.renderer

/**
 * A color palette of a layer.
 */
class Palette
