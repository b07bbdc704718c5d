package a5

import ej.CurrentWeatherSettings

/** Loads the shared settings the weather screens read, once. */
object Initializer {
    /**
     * Set before the load, so a call made during it returns at once.
     */
    private var initialized = false

    @JvmStatic
    fun initialize() {
        if (initialized) return
        initialized = true
        CurrentWeatherSettings.load()
    }
}
