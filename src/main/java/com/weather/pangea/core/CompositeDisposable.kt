package com.weather.pangea.core

/**
 * Disposes a group of [Disposable]s together. After [dispose], added disposables are disposed at once.
 */
public class CompositeDisposable : Disposable {
    private val disposables = mutableListOf<Disposable>()

    override var isDisposed: Boolean = false
        private set

    public operator fun plusAssign(disposable: Disposable) {
        // After dispose, a new disposable is disposed at once, so nothing is held past disposal.
        if (isDisposed) disposable.dispose() else disposables += disposable
    }

    /**
     * Removes and disposes [disposable].
     */
    public operator fun minusAssign(disposable: Disposable) {
        // A disposable not held here is left alone.
        if (disposables.remove(disposable)) disposable.dispose()
    }

    /**
     * Disposes all held disposables; this stays usable.
     */
    public fun clear() {
        // Copied and cleared first, so a dispose that adds to or removes from this does not change
        // the loop.
        val all = disposables.toList()
        disposables.clear()
        all.forEach { it.dispose() }
    }

    override fun dispose() {
        // Set before clear, so anything added while clearing is disposed at once.
        isDisposed = true
        clear()
    }
}
