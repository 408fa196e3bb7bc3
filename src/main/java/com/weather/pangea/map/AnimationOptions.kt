package com.weather.pangea.map

import com.weather.pangea.time.TimeSpan

/**
 * How a camera move is animated: not at all unless [enabled], as a flight when [flying], over
 * [duration] (`null`: the map's default).
 */
public class AnimationOptions(
    public val enabled: Boolean = true,
    public val flying: Boolean = false,
    public val duration: TimeSpan? = null
) {
    public companion object {
        /**
         * A shared instance whose moves happen at once, as enabled is false.
         */
        public val NOT_ANIMATING: AnimationOptions = AnimationOptions(enabled = false)
    }
}
