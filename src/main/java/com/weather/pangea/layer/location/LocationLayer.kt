package com.weather.pangea.layer.location

import com.weather.pangea.core.nextId
import com.weather.pangea.layer.Layer

/**
 * The layer of the user's location; a map holds at most one.
 */
public class LocationLayer(id: String = nextId("location-layer")) : Layer(id)
