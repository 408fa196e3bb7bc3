package com.weather.pangea.map

/**
 * A map tile at column [x], row [y] and zoom [z].
 */
public data class Tile(val x: Int, val y: Int, val z: Int)
