package com.weather.pangea.geography

/**
 * A point on the globe, in degrees.
 */
public data class GeoPoint(val latitude: Double, val longitude: Double)
