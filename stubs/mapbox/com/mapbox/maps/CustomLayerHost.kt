// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * A custom layer that the map drives on its render thread.
 */
public interface CustomLayerHost {

    /**
     * Makes the layer's render resources.
     */
    public fun initialize()

    /**
     * Renders the current frame.
     */
    public fun render(params: CustomLayerRenderParameters)

    /**
     * The render context was lost: its resources are gone.
     */
    public fun contextLost()

    /**
     * Frees the layer's render resources.
     */
    public fun deinitialize()
}
