package com.weather.pangea.core

/**
 * Wraps a [value] that may be `null`, for events of optional values.
 */
public data class Maybe<out T>(val value: T?)

/**
 * Subscribes [handler] to the wrapped values.
 */
public fun <T> EventSource<Maybe<T>>.nullableSubscribe(handler: (T?) -> Unit): Disposable =
    subscribe { handler(it.value) }
