// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * Where a style layer goes: [above] or [below] a layer, or [at] an index; all `null`: on top.
 */
public class LayerPosition(public val above: String?, public val below: String?, public val at: Int?)
