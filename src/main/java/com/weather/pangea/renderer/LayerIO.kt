package com.weather.pangea.renderer

/**
 * Tile data interface a layer loads its data through.
 */
interface LayerIO
