package com.weather.pangea.core

/**
 * The importance of a log message, least first.
 */
public enum class Severity { Verbose, Debug, Info, Warn, Error }
