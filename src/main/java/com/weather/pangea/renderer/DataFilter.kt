package com.weather.pangea.renderer

/**
 * Data filter callback of a layer.
 */
interface DataFilter
