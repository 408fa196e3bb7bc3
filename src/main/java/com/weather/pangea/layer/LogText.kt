package com.weather.pangea.layer

import com.weather.pangea.data.ValidTime

/**
 * A short text of this time for log lines.
 */
internal val ValidTime.logText: String
    get() = time.toString()
