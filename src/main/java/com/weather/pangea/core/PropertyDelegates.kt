package com.weather.pangea.core

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegates.
 */
public object PropertyDelegates {
    /**
     * A property starting at [initial] that calls [onChange] with each new value that differs from the old.
     */
    public fun <T> onChanged(initial: T, onChange: (T) -> Unit): ReadWriteProperty<Any?, T> =
        ChangeProperty(initial, {}, onChange)
}

/**
 * Runs [validate] on a set, stores the value, and calls [onChange] when it differs from the old one.
 */
internal class ChangeProperty<T>(
    private var value: T,
    private val validate: (T) -> Unit,
    private val onChange: (T) -> Unit
) : ReadWriteProperty<Any?, T> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        // Runs before the store, so a rejected value leaves the old one in place.
        validate(value)
        val old = this.value
        this.value = value
        // Values equal by equals do not notify; onChange runs after the store, so reading the
        // property inside it gives the new value.
        if (old != value) onChange(value)
    }
}
