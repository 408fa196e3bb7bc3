package com.weather.pangea.map

import com.weather.pangea.core.Disposable

/**
 * The gestures a map answers to.
 */
public open class MapBehaviors : Disposable {
    /**
     * Only subclasses can set this. dispose() sets it to true, and nothing here sets it back.
     */
    override var isDisposed: Boolean = false
        protected set

    override fun dispose() {
        isDisposed = true
    }
}
