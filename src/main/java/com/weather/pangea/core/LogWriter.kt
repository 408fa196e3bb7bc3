package com.weather.pangea.core

/**
 * Writes log messages somewhere.
 */
public fun interface LogWriter {
    /**
     * From Logger, tag already starts with PangeaLogConfig.tag and throwable is null.
     */
    public fun log(severity: Severity, message: String, tag: String, throwable: Throwable?)
}
