/*
 * Checks that PriorityWorkDispatcher orders queued work by priority, ties each job to its caller's
 * cancellation, and refuses work after dispose. The first test relies on the gate-holding job
 * blocking the others, which holds when 1 is passed as the dispatcher's second argument.
 */
package com.weather.pangea.network

import kotlinx.coroutines.*
import kotlinx.coroutines.test.*
import org.junit.Assert.*
import org.junit.Test

class PriorityWorkDispatcherTest {
    private fun TestScope.dispatcher() =
        PriorityWorkDispatcher(CoroutineScope(SupervisorJob() + StandardTestDispatcher(testScheduler)), 1)

    @Test
    fun higherPriorityRunsFirst() = runTest {
        val d = dispatcher()
        val gate = CompletableDeferred<Unit>()
        val order = ArrayList<String>()
        // This job holds the dispatcher until the gate completes, so both later jobs are queued
        // behind it.
        launch { d.enqueue(Priority.LOW) { gate.await() } }
        advanceUntilIdle()
        launch { d.enqueue(Priority.LOW) { order += "low" } }
        // HIGH is enqueued after LOW but must run first once the gate opens.
        launch { d.enqueue(Priority.HIGH) { order += "high" } }
        advanceUntilIdle()
        gate.complete(Unit)
        advanceUntilIdle()
        assertEquals(listOf("high", "low"), order)
    }

    @Test
    fun cancelledCallerCancelsItsWork() = runTest {
        val d = dispatcher()
        var cancelled = false
        val caller = launch { d.enqueue(Priority.HIGH) { try { awaitCancellation() } finally { cancelled = true } } }
        advanceUntilIdle()
        // Cancelling the caller must cancel its enqueued block; the finally clause records that.
        caller.cancel()
        advanceUntilIdle()
        assertTrue(cancelled)
        val next = ArrayList<Any?>()
        // After the cancellation the dispatcher still takes work, and enqueue returns the block's
        // result, 42.
        launch { next += d.enqueue(Priority.HIGH) { 42 } }
        advanceUntilIdle()
        assertEquals(listOf(42), next)
    }

    @Test
    fun enqueueAfterDisposeIsCancellation() = runTest {
        val d = dispatcher()
        d.dispose()
        // After dispose, enqueue throws CancellationException instead of running the block.
        assertTrue(runCatching { d.enqueue(Priority.HIGH) { 1 } }.exceptionOrNull() is CancellationException)
    }
}
