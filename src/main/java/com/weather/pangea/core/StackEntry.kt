package com.weather.pangea.core

/**
 * An [item] with its [id] and its [index] in a [Stack].
 */
public data class StackEntry<T>(val id: String, val item: T, val index: Int)
