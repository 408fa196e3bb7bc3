package com.weather.pangea.core.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine context element that work handed to a dispatcher carries along.
 */
internal class ResourceCleaner : AbstractCoroutineContextElement(Key) {
    /**
     * The key lets coroutineContext[ResourceCleaner] find this element.
     */
    companion object Key : CoroutineContext.Key<ResourceCleaner>
}
