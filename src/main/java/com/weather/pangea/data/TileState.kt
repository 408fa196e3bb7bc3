package com.weather.pangea.data

/**
 * The load state of a [DataTile].
 */
public enum class TileState { LOADING, LOADED, FAILED }
