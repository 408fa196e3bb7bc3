package com.weather.pangea.layer

/**
 * The group of a map's layers that a layer is drawn in, from bottom to top.
 */
public enum class LayerSlot { BOTTOM, MIDDLE, TOP }
