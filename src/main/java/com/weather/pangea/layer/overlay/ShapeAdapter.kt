package com.weather.pangea.layer.overlay

import com.weather.pangea.core.Bounds
import com.weather.pangea.core.Disposable
import com.weather.pangea.overlay.Overlay

/**
 * Draws the overlays of a [ShapeLayer] on a map.
 */
public interface ShapeAdapter {
    /**
     * [overlay] changed; the change shows at the next [processUpdates].
     */
    public fun updateOverlay(overlay: Overlay)

    /**
     * Takes [overlay] off what this adapter draws.
     */
    public fun removeOverlay(overlay: Overlay)

    /**
     * Redraws the overlays after [updateOverlay] calls.
     */
    public fun processUpdates()

    /**
     * Draws exactly [overlays].
     */
    public fun renderOverlays(overlays: Set<Overlay>)

    /**
     * Redraws for a new zoom level.
     */
    public fun processZoomChange()

    /**
     * Calls [callback] with the drawn overlays within the screen [bounds]; disposing cancels.
     */
    public fun findOverlays(bounds: Bounds, callback: (List<Overlay>) -> Unit): Disposable
}
