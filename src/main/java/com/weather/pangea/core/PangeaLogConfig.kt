package com.weather.pangea.core

/**
 * The logging settings of the library. Messages below [minSeverity] are not written.
 */
public object PangeaLogConfig {
    /**
     * Verbose and Debug messages are dropped by default.
     */
    public var minSeverity: Severity = Severity.Info
    public var tag: String = "Pangea"

    /**
     * The writers of every message; at first one that prints to standard out.
     */
    public val logWriterList: MutableList<LogWriter> = mutableListOf(
        LogWriter { severity, message, tag, throwable ->
            println("$severity $tag: $message")
            // The trace goes to standard out, the same stream as the message above.
            throwable?.printStackTrace(System.out)
        }
    )
}
