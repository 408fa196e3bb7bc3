package com.weather.pangea.mapbox

import com.mapbox.maps.MapboxMap
import com.weather.pangea.map.MapViewportOptions

/**
 * A map viewport on [mapboxMap].
 */
public class MapboxViewport(mapboxMap: MapboxMap, options: MapViewportOptions) : AbstractMapboxViewport(mapboxMap, options)
