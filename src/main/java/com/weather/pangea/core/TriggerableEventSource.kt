package com.weather.pangea.core

/**
 * An [EventSource] whose owner emits events with [trigger].
 */
public class TriggerableEventSource<T> : EventSource<T> {
    // Replaced on every change, so a trigger iterates a snapshot.
    private var subscriptions = listOf<Subscription>()
    private var isCompleted = false

    override fun subscribe(handler: (T) -> Unit): Disposable = Subscription(handler).also {
        // After complete, the subscription starts disposed and is never called.
        if (isCompleted) it.isDisposed = true else subscriptions = subscriptions + it
    }

    /**
     * Calls every current subscriber with [value].
     */
    public fun trigger(value: T) {
        // The check skips subscribers disposed during this trigger; those added during it get only
        // later triggers.
        subscriptions.forEach { if (!it.isDisposed) it.handler(value) }
    }

    /**
     * Drops all subscribers; later triggers do nothing.
     */
    public fun complete() {
        isCompleted = true
        // Marked so a trigger already running stops calling them.
        subscriptions.forEach { it.isDisposed = true }
        subscriptions = emptyList()
    }

    private inner class Subscription(val handler: (T) -> Unit) : Disposable {
        override var isDisposed = false

        override fun dispose() {
            isDisposed = true
            // Taken out of a fresh list, so a running trigger keeps its snapshot.
            subscriptions = subscriptions - this
        }
    }
}

/**
 * Creates a [TriggerableEventSource].
 */
public fun <T> createEventSource(): TriggerableEventSource<T> = TriggerableEventSource()

/**
 * Creates a [TriggerableEventSource], as [createEventSource] does.
 */
public fun <T> eventSourceOf(): TriggerableEventSource<T> = createEventSource()
