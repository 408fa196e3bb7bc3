/*
 * Runs suspend requests on a fixed number of worker coroutines, with subclasses deciding how
 * queued work is stored and picked by priority. enqueue wraps each request in a Work whose
 * coroutine starts at once in the dispatcher scope but stays parked until a worker calls invoke.
 * start launches the workers, and dispose cancels the scope, which stops the workers and any
 * parked work.
 */
package com.weather.pangea.network

import com.weather.pangea.core.Disposable
import com.weather.pangea.core.PangeaLogConfig
import com.weather.pangea.core.Severity
import com.weather.pangea.core.coroutines.ResourceCleaner
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ClosedSendChannelException

internal abstract class WorkDispatcher(private val scope: CoroutineScope, private val workerCount: Int) : Disposable {

    override val isDisposed: Boolean get() = !scope.isActive

    suspend fun enqueue(priority: Priority, extraContext: CoroutineContext? = null, request: suspend () -> Any?) : Any? {
        // An explicit context wins; otherwise only the caller's ResourceCleaner element is carried
        // over, not the whole caller context.
        val effectiveContext = extraContext ?: coroutineContext[ResourceCleaner.Key] ?: EmptyCoroutineContext
        val work = Work(request, effectiveContext)
        return try {
            enqueue(work, priority)
            work.await()
        } catch (_: ClosedSendChannelException) {
            // A closed send channel is reported to the caller as a cancellation, not as a channel
            // error.
            throw CancellationException("Dispatcher has been disposed")
        } finally {
            // If the caller leaves early, this cancels the parked or running coroutine; it has no
            // effect once the work has completed.
            work.cancel()
        }
    }

    protected abstract suspend fun executeNext()
    protected abstract suspend fun enqueue(work: Work, priority:Priority)

    internal fun start() {
        repeat(workerCount) {
            scope.launch {
                try {
                    while (isActive) {
                        executeNext()
                    }
                } catch (e: ClosedSendChannelException) {
                    // Rethrows when the scope was cancelled, so only a close that happens while
                    // the dispatcher is still active gets logged.
                    ensureActive()
                    val severity = Severity.Error
                    if (PangeaLogConfig.minSeverity <= severity) {
                        val tag = "${PangeaLogConfig.tag}: WorkDispatcher"
                        for (writer in PangeaLogConfig.logWriterList) {
                            writer.log(severity, "Error reading next job", tag, e)
                        }
                    }
                }
            }
        }
    }

    protected inner class Work(val request: suspend () -> Any?, extraContext: CoroutineContext) {

        val startedLatch: CompletableDeferred<Unit> = CompletableDeferred<Unit>()

        /**
         * The latch keeps the request from running until a worker invokes it.
         */
        private val continuation = scope.async(extraContext) {
            startedLatch.await()
            request()
        }

        internal suspend fun invoke() {
            startedLatch.complete(Unit)
            // Waiting here holds the worker until the request ends, so at most workerCount
            // requests run at once.
            try {
                continuation.await()
            } catch (_: Exception) {
                // failures are delivered to the caller through await()
            }
        }

        internal suspend fun await() = continuation.await()

        internal fun cancel() = continuation.cancel()
    }

    override fun dispose() {
        scope.cancel()
    }

    companion object
}
