/*
 * Queues transitions to add or remove and applies them to the active set only when processPending
 * runs, after which update advances each active transition that is playing; until then, queued
 * changes have no effect on update or isEmpty.
 */
package com.weather.pangea.transition

import kotlin.time.Instant

class TransitionGroup {

    private val transitions = LinkedHashSet<Transition>()
    private val pendingAdd = LinkedHashSet<Transition>()
    private val pendingRemoval = HashSet<Transition>()

    internal operator fun plusAssign(transition: Transition) {
        pendingAdd.add(transition)
        // Each call cancels any opposite queued request for the same transition, so the last call
        // before processPending wins.
        pendingRemoval.remove(transition)
    }

    internal operator fun minusAssign(transition: Transition) {
        pendingRemoval.add(transition)
        pendingAdd.remove(transition)
    }

    // Applies the queued removals and additions to the active transitions.
    internal fun processPending() {
        transitions.removeAll(pendingRemoval)
        transitions.addAll(pendingAdd)
        pendingAdd.clear()
        pendingRemoval.clear()
    }

    internal fun update(now: Instant) {
        for (transition in transitions) {
            if (transition.isPlaying) {
                transition.update(now)
            }
        }
    }

    internal val isEmpty: Boolean
        get() = transitions.isEmpty()
}
