package scene

import rs.lib.mp.spine.SpineObject

/** Keeps the skeletons of the village's props that play on their own, and sets them playing. */
object SleepManager {
    private val objects = mutableSetOf<SpineObject>()

    fun register(spineObject: SpineObject) {
        // A set, so registering the same skeleton twice has no further effect.
        objects.add(spineObject)
    }

    /** Sets the registered skeleton playing. */
    fun start(spineObject: SpineObject) {
        // A skeleton that was never registered is left as it is.
        if (spineObject in objects) spineObject.setPlaying(true)
    }
}
