package com.weather.pangea.core

/**
 * A [Disposable] that can be switched on and off.
 */
public interface Activatable : Disposable {
    /**
     * Unlike dispose, these switch the object on and off again.
     */
    public fun activate()
    public fun deactivate()
}
