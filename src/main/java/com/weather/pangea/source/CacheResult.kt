package com.weather.pangea.source

import com.weather.pangea.data.DataTile

/**
 * The answer of [LoadingDataTileCache.findTile].
 */
internal sealed class CacheResult

/**
 * The tile was in the cache; the fetch counts it as cached and starts no request.
 */
internal class CacheHit(val tile: DataTile) : CacheResult()

/**
 * The tile is loading through [request]; [placeholder] is the nearest cached parent, if asked for.
 */
internal class CacheMiss(val request: LoadingDataTileCache.TileRequest, val placeholder: DataTile?) : CacheResult()
