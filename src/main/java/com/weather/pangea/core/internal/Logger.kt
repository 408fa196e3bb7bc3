package com.weather.pangea.core.internal

import com.weather.pangea.core.PangeaLogConfig
import com.weather.pangea.core.Severity

/**
 * Writes to the [PangeaLogConfig] writers, building the message only when its severity is enabled.
 */
internal object Logger {
    inline fun v(tag: String, message: () -> String) = log(Severity.Verbose, tag, message)

    inline fun d(tag: String, message: () -> String) = log(Severity.Debug, tag, message)

    /**
     * Inline, so the message lambda is neither allocated nor run when the severity is below
     * minSeverity.
     */
    inline fun log(severity: Severity, tag: String, message: () -> String) {
        if (PangeaLogConfig.minSeverity <= severity) {
            val text = message()
            val fullTag = "${PangeaLogConfig.tag}: $tag"
            // No throwable is passed from here.
            PangeaLogConfig.logWriterList.forEach { it.log(severity, text, fullTag, null) }
        }
    }
}
