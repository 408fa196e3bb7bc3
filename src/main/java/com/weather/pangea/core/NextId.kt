package com.weather.pangea.core

import java.util.concurrent.atomic.AtomicLong

/**
 * Shared by every prefix: nextId("a") then nextId("b") give "a-1" and "b-2".
 */
private val idCounter = AtomicLong()

/**
 * A new id, `"$prefix-N"`, with N counting up.
 */
public fun nextId(prefix: String): String = "$prefix-${idCounter.incrementAndGet()}"
