package com.weather.pangea.network

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.selects.select

/**
 * Runs work on [workerCount] workers, from a queue per [Priority], higher priorities first.
 */
internal class PriorityWorkDispatcher(scope: CoroutineScope, workerCount: Int) : WorkDispatcher(scope, workerCount) {

    /**
     * There is one channel per Priority, in ordinal order, so channels[priority.ordinal] is that
     * priority's queue. Unlimited capacity means send never suspends.
     */
    private val channels = Priority.entries.map { Channel<Work>(Channel.UNLIMITED) }

    init {
        // This runs after channels is initialized above, so the workers find the queues in place.
        start()
    }

    override suspend fun executeNext() {
        // select prefers the first clause that is ready, and the channels are in priority order.
        select<Work> { channels.forEach { channel -> channel.onReceive { it } } }.invoke()
    }

    override suspend fun enqueue(work: Work, priority: Priority) {
        // HIGH has ordinal 0, so it uses the first channel, which select prefers.
        channels[priority.ordinal].send(work)
    }

    /**
     * The workers are cancelled before the channels close, so none sees a closed channel; later
     * enqueues fail with ClosedSendChannelException.
     */
    override fun dispose() {
        super.dispose()
        // Channels closed with UNLIMITED capacity keep their queued work undelivered, since no
        // worker is left to take it.
        channels.forEach { it.close() }
    }
}
