package com.weather.pangea.renderer

/**
 * A layer that animates through times, placing tiles between time steps.
 */
interface Tweening {

    /**
     * Allow for placing tiles between time steps.
     */
    var enableTweening: Boolean

    /**
     * Index time array (copy). First time is the index time.
     */
    var timeArray: LongArray

    /**
     * Frame time animation speed, in seconds of animation per second of real time.
     */
    var frameTime: Double
}
