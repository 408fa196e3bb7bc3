package com.weather.pangea.geography

/**
 * Removes overlapping features from a display (not used yet).
 */
public interface Declutterer
