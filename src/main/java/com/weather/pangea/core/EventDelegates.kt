package com.weather.pangea.core

import kotlin.properties.ReadWriteProperty

/**
 * A property that triggers [source] with each changed value; [validate] may reject a value by throwing.
 */
public fun <T> event(
    source: TriggerableEventSource<T>,
    initial: T,
    validate: (T) -> Unit = {}
): ReadWriteProperty<Any?, T> = ChangeProperty(initial, validate, source::trigger)

/**
 * An optional property that triggers [source] with each changed value, `null` included.
 */
@JvmName("optionalMaybeEvent")
public fun <T> optionalEvent(
    source: TriggerableEventSource<Maybe<T>>,
    initial: T?
): ReadWriteProperty<Any?, T?> = ChangeProperty(initial, {}) { source.trigger(Maybe(it)) }

/**
 * An optional property that triggers [source] with each changed value that is not `null`.
 */
public fun <T : Any> optionalEvent(
    source: TriggerableEventSource<T>,
    initial: T?
): ReadWriteProperty<Any?, T?> = ChangeProperty(initial, {}) { it?.let(source::trigger) }
