/*
 * Marks a map's touches disposed: dispose sets isDisposed, which subclasses alone may also set.
 */
package com.weather.pangea.map

import com.weather.pangea.core.Disposable

/**
 * The touches on a map.
 */
public open class MapTouch : Disposable {
    override var isDisposed: Boolean = false
        protected set

    override fun dispose() {
        isDisposed = true
    }
}
