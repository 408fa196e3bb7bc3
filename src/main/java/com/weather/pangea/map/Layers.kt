package com.weather.pangea.map

import com.weather.pangea.core.Stack
import com.weather.pangea.layer.Layer

/**
 * The index of [layer] among this stack's layers of its slot.
 */
internal fun Stack<Layer>.slottedIndexOf(layer: Layer): Int =
    items.values.filter { it.slot == layer.slot }.indexOf(layer)

/**
 * Whether a layer that the animator waits for ([Layer.animate]) is loading.
 */
internal fun Iterable<Layer>.isAnimationLoading(): Boolean = any { it.animate && it.isLoading }
