// A plain stand-in of the Mapbox Maps SDK (com.mapbox.maps), which no registry here serves.
package com.mapbox.maps

/**
 * Called with each camera change.
 */
public fun interface CameraChangedCallback {
    public fun run(cameraChanged: CameraChanged)
}

/**
 * A camera change.
 */
public class CameraChanged
