package com.weather.pangea.renderer

/**
 * Loads the native renderer library once, when [instance] is first read.
 */
class RendererInitializer private constructor() {

    /**
     * Runs only once, since the private constructor is called solely by the companion's instance.
     */
    init {
        System.loadLibrary("pangearenderer")
    }

    companion object {

        /**
         * The single initializer.
         */
        val instance: RendererInitializer = RendererInitializer()
    }
}
