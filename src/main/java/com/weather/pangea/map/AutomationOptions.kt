package com.weather.pangea.map

/**
 * Settings for driving a map by automation; none yet.
 */
public class AutomationOptions
