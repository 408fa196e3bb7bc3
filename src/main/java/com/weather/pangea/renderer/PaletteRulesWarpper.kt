package com.weather.pangea.renderer

/**
 * Extra rules for building a palette from palette builders.
 */
class PaletteRulesWarpper
