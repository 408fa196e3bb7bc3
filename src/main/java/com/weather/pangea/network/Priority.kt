package com.weather.pangea.network

/**
 * The order in which queued work runs, highest first.
 */
public enum class Priority { HIGH, LOW }
