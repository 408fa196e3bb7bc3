/*
 * Runs an Animator over times 0, 1 and 2 s with a 1 s span on the test clock, recording each
 * committed frame. The tests check that it steps only while active, and that delay holds a frame's
 * commit until resume or until the delay span ends.
 */
package com.weather.pangea.time

import kotlin.time.Duration.Companion.seconds
import kotlin.time.Instant
import kotlinx.coroutines.test.*
import org.junit.Assert.assertEquals
import org.junit.Test

class AnimatorTest {
    private val times = (0L..2L).map { Instant.fromEpochSeconds(it) }
    private val frames = ArrayList<Instant>()
    // backgroundScope: runTest stops the endless frame loop even when an assertion fails
    private fun TestScope.animator() = Animator(times, TimeSpan(1.seconds), backgroundScope.coroutineContext)
        .apply { frameChanged.subscribe { frames += it } }
    /**
     * advanceTimeBy leaves tasks due exactly at the new time unrun; runCurrent runs them.
     */
    private fun TestScope.wait(s: Int) { testScheduler.advanceTimeBy(s * 1000L); runCurrent() }

    @Test
    fun stepsOnlyWhileActive() = runTest {
        val a = animator()
        // After 1 s the animator steps to times[1]; deactivating it then keeps the next 5 s
        // frame-free.
        wait(1)
        a.deactivate()
        wait(5)
        assertEquals(times.subList(1, 2), frames)
        a.activate()
        wait(2)
        // Once reactivated, two steps follow: times[2], then a wrap back to times[0].
        assertEquals(listOf(times[1], times[2], times[0]), frames)
    }

    @Test
    fun delayHoldsCommitUntilResumeOrSpan() = runTest {
        val a = animator()
        val changing = ArrayList<Instant>()
        // Each change request delays its own commit by 10 s.
        a.frameChanging.subscribe { changing += it; a.delay(TimeSpan(10.seconds)) }
        wait(3)
        assertEquals(listOf(times[1]), changing)
        // At 3 s only one change has been requested; currentTime is still times[0] and no frame is
        // committed.
        assertEquals(listOf(times[0], emptyList<Instant>()), listOf(a.currentTime, frames))
        // resume commits the held frame at once.
        a.resume()
        runCurrent()
        assertEquals(listOf(times[1]), frames)
        wait(10)
        assertEquals(times[1], a.currentTime)
        wait(1)
        // The next change, requested at 4 s, is delayed 10 s; it is not committed at 13 s but is
        // at 14 s, once the span ends.
        assertEquals(times.subList(1, 3), frames)
    }
}
