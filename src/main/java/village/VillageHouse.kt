package village

import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineTrackEntry

/**
 * The house as the characters use it: its door, a skeleton at the door's node that opens and
 * shuts with their ways in and out of the house.
 */
class VillageHouse {
    private var door: SpineActor? = null

    /** The door's skeleton, once it has loaded. */
    fun getDoorActor(): SpineActor? = door

    fun setDoorActor(door: SpineActor?) {
        this.door = door
    }

    /**
     * False while the door has not loaded, the same as when the clip does not exist.
     */
    fun hasAnimation(name: String): Boolean = door?.spineObject?.state?.hasAnimation(name) ?: false

    /** Plays the door's clip once, at the time scale; null while the door has not loaded. */
    fun playAnimation(name: String, timeScale: Float): SpineTrackEntry? =
        door?.spineObject?.state?.setAnimation(0, name, false)?.also { it.timeScale = timeScale }

    /** Plays the door's clip once the one playing has ended. */
    fun setAnimation(name: String, timeScale: Float, loop: Boolean) {
        // Queued on track 0 behind the clip playing, with no extra delay; nothing is queued while
        // the door has not loaded.
        door?.spineObject?.state?.addAnimation(0, name, loop, 0f)?.timeScale = timeScale
    }
}
