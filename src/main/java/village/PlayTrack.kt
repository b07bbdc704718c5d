package village

import landscape.spine.SpineActor
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

/**
 * Plays the clip on the skeleton's track at once, outside any script's track queue; the actor's
 * record of the track follows, so a later request for a clip it held starts that clip anew.
 */
fun playTrack(spine: SpineObject, track: Int, name: String, loop: Boolean): SpineTrackEntry? =
    spine.setAnimation(track, name, loop).also { entry ->
        (spine.parent as? SpineActor)?.let { it.currentAnimations[track] = name; it.trackEntries[track] = entry }
    }

/** Plays the clip on the script's actor's body track at once. */
fun ScriptSpineActor.playTrack(name: String): SpineTrackEntry? = playTrack(spineObject, 0, name, false)
