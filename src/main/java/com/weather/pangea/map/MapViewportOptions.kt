package com.weather.pangea.map

import com.weather.pangea.layer.Layer
import com.weather.pangea.source.Source
import com.weather.pangea.time.Animator
import com.weather.pangea.time.TimeSpan
import java.util.Locale
import kotlin.time.Duration.Companion.seconds

/**
 * The settings of a [MapViewport].
 *
 * @property animator the animator to use; when `null` the map creates one ([createAnimator])
 * @property loadingTimeout how long a frame change waits for loading layers; negative: not at all
 * @property exported the offset from [AnimatorOptions.startTime] that a created animator's times
 * slide to, if any
 */
public class MapViewportOptions(
    public val animator: Animator? = null,
    public val animatorOptions: AnimatorOptions? = null,
    public val loadingTimeout: TimeSpan = TimeSpan(5.seconds),
    public val locale: Locale? = null,
    public val worldView: WorldView? = null,
    public val sources: Map<String, Source> = emptyMap(),
    public val layers: List<Layer> = emptyList(),
    public val behaviors: MapBehaviors? = null,
    public val exported: TimeSpan? = null
) {
    /**
     * Creates an animator from [animatorOptions].
     */
    public fun createAnimator(): Animator = (animatorOptions ?: AnimatorOptions()).let {
        // Without animatorOptions, a default AnimatorOptions supplies the times, frame interval
        // and coroutine context. Each call builds a new Animator.
        Animator(it.times, it.frameInterval, it.coroutineContext)
    }
}
