package com.weather.pangea.renderer

/**
 * A layer that animates through times, placing tiles between time steps.
 */
public interface Tweening {

    /**
     * Allow for placing tiles between time steps.
     */
    public var enableTweening: Boolean

    /**
     * Index time array (copy). First time is the index time.
     */
    public var timeArray: LongArray

    /**
     * Frame time animation speed, in seconds of animation per second of real time.
     */
    public var frameTime: Double
}
