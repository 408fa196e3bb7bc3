package com.weather.pangea.source

import com.weather.pangea.core.Activatable
import com.weather.pangea.core.EventSource
import com.weather.pangea.core.TriggerableEventSource
import com.weather.pangea.core.createEventSource

/**
 * A source of data for layers, identified by [id]. It is ready once [markReady] is called.
 */
public abstract class Source(public val id: String) : Activatable {

    /**
     * Final, so subclasses can only set it through dispose.
     */
    final override var isDisposed: Boolean = false
        private set

    /**
     * Whether the source can be queried.
     */
    public var isReady: Boolean = false
        private set

    private val readySource = createEventSource<Unit>()

    /**
     * Emits once, when the source becomes ready.
     */
    public val ready: EventSource<Unit>
        get() = readySource

    protected val changedSource: TriggerableEventSource<Unit> = createEventSource()

    /**
     * Emits whenever the data of this source changes.
     */
    public val changed: EventSource<Unit>
        get() = changedSource

    /**
     * Only the first call sets isReady and emits ready; later calls do nothing.
     */
    protected fun markReady() {
        if (!isReady) {
            isReady = true
            readySource.trigger(Unit)
        }
    }

    override fun activate() {}

    override fun deactivate() {}

    /**
     * Subclasses release their own resources first and call this last, as FeatureSource does.
     */
    override fun dispose() {
        isDisposed = true
        readySource.complete()
        changedSource.complete()
    }
}
