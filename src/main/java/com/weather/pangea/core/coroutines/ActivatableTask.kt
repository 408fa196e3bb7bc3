/*
 * Runs a suspending block while a boolean event source last reported true. The subscription
 * completes the shared deferred on true, while run awaits it, launches the block and returns once
 * the block finishes without being cancelled.
 */
package com.weather.pangea.core.coroutines

import com.weather.pangea.core.EventSource
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] while [event] emits `true`, stopping if it emits `false`.
 */
internal class ActivatableTask(
    event: EventSource<Boolean>,
    private val block: suspend CoroutineScope.() -> Unit
) {

    private var job: Job? = null
    private var activated = CompletableDeferred<Unit>()
    private val activatedDisposable = event.subscribe { activatedEvent ->
        if (activatedEvent) {
            activated.complete(Unit)
        } else {
            // The fresh deferred must replace the old one before the job is cancelled, so that
            // run's next await blocks until true arrives again.
            activated = CompletableDeferred()
            job?.cancel()
        }
    }

    internal suspend fun run() {
        while (true) {
            activated.await()
            if (runJob()) return
        }
    }

    internal fun cancel() {
        activatedDisposable.dispose()
    }

    private suspend fun runJob() = coroutineScope {
        val job = launch(block = block)
        this@ActivatableTask.job = job
        job.join()
        // A false result means a false event cancelled the block, so run loops and waits.
        !job.isCancelled
    }
}
