package com.weather.pangea.core

/**
 * An entry added to or removed from a [Cache]; [previous] is the value a new one replaced.
 */
public data class CacheEvent<K, V>(val key: K, val value: V, val previous: V? = null)
