/*
 * Shared builders for source tests. tile derives its state from data (null gives LOADING,
 * otherwise LOADED) and defaults to time T0. pt makes a point feature with optional expiry and
 * validity.
 */
package com.weather.pangea.source

import com.weather.pangea.data.DataTile
import com.weather.pangea.data.PointFeature
import com.weather.pangea.data.TileState
import com.weather.pangea.geography.GeoPoint
import com.weather.pangea.geography.TileScheme
import kotlin.time.Instant

internal val T0 = Instant.fromEpochSeconds(0)

internal fun tile(x: Int, y: Int, z: Int, data: Set<Any>? = null, time: Instant = T0) =
    DataTile(x, y, z, TileScheme.XYZ, time, if (data == null) TileState.LOADING else TileState.LOADED, data)

/**
 * Marks the tile LOADED and replaces its data with the given values as a set.
 */
internal fun DataTile.loaded(vararg data: Any) = changeState(TileState.LOADED).changeData(data.toSet())

/**
 * The default validRange spans all times, so the feature is valid at any time unless a test
 * narrows it.
 */
internal fun pt(
    id: String, lat: Double = 0.0, lon: Double = 0.0, expires: Instant? = null,
    valid: ClosedRange<Instant> = Instant.DISTANT_PAST..Instant.DISTANT_FUTURE
) =
    PointFeature(id, GeoPoint(lat, lon), expires = expires, validRange = valid)
