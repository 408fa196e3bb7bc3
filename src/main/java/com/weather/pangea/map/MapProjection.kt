package com.weather.pangea.map

/**
 * How a map lays the globe flat.
 */
public enum class MapProjection { MERCATOR, GLOBE }
