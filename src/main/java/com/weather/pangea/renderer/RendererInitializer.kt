package com.weather.pangea.renderer

/**
 * Loads the native renderer library once, when [instance] is first read.
 */
public class RendererInitializer private constructor() {

    init {
        System.loadLibrary("pangearenderer")
    }

    public companion object {

        /**
         * The single initializer.
         */
        public val instance: RendererInitializer = RendererInitializer()
    }
}
