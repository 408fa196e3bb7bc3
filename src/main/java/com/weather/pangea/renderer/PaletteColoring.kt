package com.weather.pangea.renderer

/**
 * Common methods for any layer that can be colored using a Palette
 */
interface PaletteColoring {

    /**
     * Use closest color in the palette for values above the maximum range.
     */
    var extendedMaximum: Boolean

    /**
     * Use closest color in the palette for values below the minimum range.
     */
    var extendedMinimum: Boolean

    /**
     * Set palette.
     */
    fun setPalette(palette: Palette)

    /**
     * Set palette from a palette builder.
     */
    fun setPaletteBuilder(paletteBuilder: PaletteBuilder)

    /**
     * Set palette based on product with extra rules.
     * Also you can overwrite to manual configure palette builders.
     */
    fun setPaletteBuilderArray(paletteBuilders: Array<PaletteBuilder>, paletteRules: PaletteRulesWarpper)

    /**
     * Sets base interpolation between colors mode in the palette.
     * @see [Ramp.Builder.setInterpolation]
     */
    fun setPaletteInterpolation(interpolation: InterpolationMode)

    /**
     * Sets product interpolation between zoom levels. Uses Base interpolation by default.
     * @see [Ramp.Builder.setInterpolation]
     */
    fun setProductInterpolation(above: InterpolationMode, below: InterpolationMode)

    /**
     * After interpolation of data occurs, apply precision so floats are 'xx.xx'.
     * @param toPrecision: number of decimal places to round float.
     */
    fun setPrecision(toPrecision: Int)

    /**
     * Kept so existing callers still compile. It forwards unchanged to setPaletteInterpolation, so
     * any layer that overrides that method is used here automatically, with no extra override
     * needed.
     */
    @Deprecated(message = "Use setPaletteInterpolation()")
    fun setInterpolation(interpolation: InterpolationMode) {
        setPaletteInterpolation(interpolation)
    }
}
