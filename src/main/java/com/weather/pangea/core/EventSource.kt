package com.weather.pangea.core

/**
 * A stream of events of type [T].
 */
public fun interface EventSource<out T> {
    /**
     * Calls [handler] with each event until the returned [Disposable] is disposed.
     */
    public fun subscribe(handler: (T) -> Unit): Disposable

    /**
     * Subscribes [handler] and adds the subscription to [disposables].
     */
    public fun subscribeAndAutoDispose(disposables: CompositeDisposable, handler: (T) -> Unit) {
        // If disposables is already disposed, the subscription is disposed at once.
        disposables += subscribe(handler)
    }
}
