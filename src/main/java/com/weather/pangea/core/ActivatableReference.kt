package com.weather.pangea.core

/**
 * Forwards activation and disposal to the [Activatable] given by [setReference], if any.
 */
internal class ActivatableReference : Activatable {
    private var reference: Activatable? = null

    override var isDisposed: Boolean = false
        private set

    /**
     * The old reference is neither deactivated nor disposed, and one set after dispose is not
     * disposed.
     */
    fun setReference(activatable: Activatable?) {
        reference = activatable
    }

    override fun activate() {
        reference?.activate()
    }

    override fun deactivate() {
        reference?.deactivate()
    }

    override fun dispose() {
        // Set even with no reference, so the disposal is recorded either way.
        isDisposed = true
        reference?.dispose()
    }
}
