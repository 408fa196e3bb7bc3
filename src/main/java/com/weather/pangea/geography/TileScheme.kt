package com.weather.pangea.geography

/**
 * How tile rows are numbered: [XYZ] counts from the north, [TMS] from the south.
 */
public enum class TileScheme { XYZ, TMS }
