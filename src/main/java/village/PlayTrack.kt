package village

import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

/** Plays the clip on the skeleton's track at once, outside any script's track queue. */
fun playTrack(spine: SpineObject, track: Int, name: String, loop: Boolean): SpineTrackEntry? =
    spine.setAnimation(track, name, loop)

/** Plays the clip on the script's actor's body track at once. */
fun ScriptSpineActor.playTrack(name: String): SpineTrackEntry? = playTrack(spineObject, 0, name, false)
