package com.weather.pangea.time

import com.weather.pangea.core.Activatable
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.coroutines.ActivatableTask
import com.weather.pangea.core.createEventSource
import com.weather.pangea.time.currentTime as now
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Instant
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Steps through [times], one frame each [frameInterval], while active (it starts active).
 *
 * A step triggers [frameChanging] with the next time, then commits it to [currentTime] and
 * [frameChanged], unless a [frameChanging] handler called [delay]: then the commit waits for
 * [resume] or the end of the delay.
 */
public class Animator(
    times: List<Instant>,
    private val frameInterval: TimeSpan,
    coroutineContext: CoroutineContext = Dispatchers.Main,
    public val slidingEnabled: Boolean = true
) : Activatable {

    override var isDisposed: Boolean = false
        private set

    public var times: List<Instant> = times
        private set

    /**
     * Index in times of the committed frame; it starts at the first time.
     */
    private var index = 0

    /**
     * The time of the committed frame, null without times.
     */
    public var currentTime: Instant? = times.firstOrNull()
        private set

    private val frameChangingSource = createEventSource<Instant>()
    private val frameChangedSource = createEventSource<Instant>()
    public val frameChanging: EventSource<Instant> get() = frameChangingSource
    public val frameChanged: EventSource<Instant> get() = frameChangedSource

    /**
     * Non-null only while a step's frameChanging handlers run or the step waits on the hold.
     */
    private var hold: CompletableDeferred<Unit>? = null
    private var holdSpan = Duration.ZERO

    private val activeSource = createEventSource<Boolean>()
    private val scope = CoroutineScope(SupervisorJob() + coroutineContext)
    private val task = ActivatableTask(activeSource) {
        // The delay comes before the step, so the first change comes one interval after the loop
        // starts.
        while (true) {
            kotlinx.coroutines.delay(frameInterval.duration)
            step()
        }
    }

    init {
        scope.launch { task.run() }
        activeSource.trigger(true)
    }

    private suspend fun step() {
        if (times.isEmpty()) return
        // Wraps after the last time: with 3 times, index 2 steps to 0.
        val next = (index + 1) % times.size
        val time = times[next]
        // Cleared so that only a delay call made by this step's handlers holds the frame.
        hold = null
        frameChangingSource.trigger(time)
        // Waits for resume or holdSpan, whichever comes first; on timeout the frame commits
        // anyway.
        hold?.let { withTimeoutOrNull(holdSpan) { it.await() } }
        hold = null
        commit(next)
    }

    private fun commit(next: Int) {
        index = next
        times[next].let {
            currentTime = it
            frameChangedSource.trigger(it)
        }
    }

    /**
     * Called while [frameChanging] is handled, holds the frame until [resume] or for [span].
     */
    public fun delay(span: TimeSpan) {
        holdSpan = span.duration
        // Repeated calls within one step share one hold, and the last span wins.
        if (hold == null) hold = CompletableDeferred()
    }

    /**
     * Commits a frame held by [delay].
     */
    public fun resume() {
        // Does nothing when no frame is held.
        hold?.complete(Unit)
    }

    /**
     * Moves [times] so they start at [startTime] (now when null) plus [offset], and commits the
     * moved current frame.
     */
    public fun slideBy(startTime: Instant?, offset: TimeSpan) {
        val first = times.firstOrNull() ?: return
        // Example: times 0 s and 60 s, startTime 100 s and offset 10 s give a shift of 110 s, so
        // the times become 110 s and 170 s.
        val shift = (startTime ?: now) + offset.duration - first
        times = times.map { it + shift }
        // Recommits the same index, so currentTime and frameChanged follow the moved times without
        // triggering frameChanging.
        commit(index)
    }

    override fun activate() {
        activeSource.trigger(true)
    }

    override fun deactivate() {
        activeSource.trigger(false)
    }

    override fun dispose() {
        isDisposed = true
        task.cancel()
        scope.cancel()
        frameChangingSource.complete()
        frameChangedSource.complete()
    }
}
