/*
 * Short names for closed ranges of doubles and of instants.
 */
package com.weather.pangea.core

import kotlin.time.Instant

public typealias DoubleRange = ClosedFloatingPointRange<Double>

public typealias ComparableRange = ClosedRange<Instant>
