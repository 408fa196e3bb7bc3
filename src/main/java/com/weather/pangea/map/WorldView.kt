package com.weather.pangea.map

/**
 * The country whose view of disputed borders a map shows, by its [code] (such as `"US"`).
 */
public data class WorldView(val code: String)
