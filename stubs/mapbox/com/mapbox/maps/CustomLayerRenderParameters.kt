// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * The camera of the frame a custom layer renders.
 */
public class CustomLayerRenderParameters
