package com.weather.pangea.core

/**
 * An [item] moved in a [Stack] from [previousIndex] to [index].
 */
public data class StackArrangedEvent<T>(val item: T, val previousIndex: Int, val index: Int)
