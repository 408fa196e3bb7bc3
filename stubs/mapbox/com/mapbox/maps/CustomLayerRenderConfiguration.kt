// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * What a custom layer answers before it renders a frame.
 */
public class CustomLayerRenderConfiguration
