package com.weather.pangea.data

import android.graphics.Bitmap

/**
 * A new, fully transparent bitmap.
 */
public fun createTransparentBitmap(width: Int, height: Int): Bitmap? =
    Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
