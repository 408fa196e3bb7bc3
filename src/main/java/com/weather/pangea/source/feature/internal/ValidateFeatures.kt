package com.weather.pangea.source.feature.internal

import com.weather.pangea.data.Feature
import com.weather.pangea.data.Validity
import kotlin.time.Instant

/**
 * The [Feature]s among these items that hold at [instant] under [validity].
 */
internal fun Sequence<Any>.validateFeatures(instant: Instant, validity: Validity): Sequence<Feature> =
    filterIsInstance<Feature>().let { features ->
        when (validity) {
            // Keeps every Feature whatever its time; non-Feature items are dropped in both cases.
            Validity.ANY -> features
            Validity.AT_TIME -> features.filter { instant in it.validRange }
        }
    }
