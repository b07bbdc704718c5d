package yo.lib.mp.model.options

import util.Debug

/** The app's debug mode; it is the debug logging switch. */
object DebugOptions {
    /**
     * Nothing is stored here: reads and writes go straight to Debug.enabled.
     */
    var isDebugMode: Boolean
        get() = Debug.enabled
        set(value) {
            Debug.enabled = value
        }
}
