/*
 * Checks that TransitionGroup queues += and -= until processPending, and that update reaches only
 * transitions that are playing.
 */
package com.weather.pangea.transition

import kotlin.time.Instant
import org.junit.Assert.*
import org.junit.Test

class TransitionGroupTest {
    /**
     * Records the time of each update call; isPlaying can be set per instance.
     */
    private class Fake(override var isPlaying: Boolean = true) : Transition {
        val updates = ArrayList<Instant>()
        override fun update(now: Instant) { updates += now }
    }
    private val now = Instant.fromEpochSeconds(5)
    private val group = TransitionGroup()

    @Test
    fun queuedChangesApplyAtProcessPending() {
        val a = Fake()
        val b = Fake()
        group += a
        group += b
        group -= b
        // Nothing is applied before processPending, so the group is empty and update reaches no
        // one.
        group.update(now)
        assertTrue(group.isEmpty)
        // Applies the queued add a, add b and remove b, leaving only a.
        group.processPending()
        group -= a
        // The removal of a is only queued, so this update still reaches a.
        group.update(now)
        assertEquals(1, a.updates.size)
        group.processPending()
        group.update(now)
        // a was updated once and b never; after the second processPending the group is empty.
        assertEquals(listOf(1, 0), listOf(a.updates.size, b.updates.size))
        assertTrue(group.isEmpty)
    }

    @Test
    fun onlyPlayingTransitionsUpdate() {
        val playing = Fake()
        val paused = Fake(false)
        group += playing
        group += paused
        group.processPending()
        group.update(now)
        assertEquals(listOf(now), playing.updates)
        assertTrue(paused.updates.isEmpty())
    }
}
