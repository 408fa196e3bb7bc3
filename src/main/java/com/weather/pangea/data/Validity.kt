package com.weather.pangea.data

/**
 * Which features hold at an instant: [ANY] keeps all, [AT_TIME] those whose
 * [Feature.validRange] holds the instant.
 */
public enum class Validity { ANY, AT_TIME }
