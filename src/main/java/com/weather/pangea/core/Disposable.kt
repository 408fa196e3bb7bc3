package com.weather.pangea.core

/**
 * Something holding resources that [dispose] releases.
 */
public interface Disposable {
    /**
     * Set by dispose; a subscription is also marked when its source completes.
     */
    public val isDisposed: Boolean
    public fun dispose()
}
