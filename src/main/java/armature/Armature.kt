package armature

import animation.AnimationEvent
import behavior.Dispatcher
import rs.core.event.Event
import rs.core.event.EventListener

/**
 * One of an animal's skeletons (its sitting one, say), with its animation [state]. The skeletons
 * are not drawn from files: each animation plays for [DURATION] ms, then the armature tells its
 * "complete" listeners.
 */
class Armature(val name: String) {
    val state = State()
    private val events = Dispatcher<Event>()

    fun addEventListener(type: String, listener: EventListener<Event>) = events.addEventListener(type, listener)

    fun removeEventListener(type: String, listener: EventListener<Event>) = events.removeEventListener(type, listener)

    /** The animations playing, one a track, at [timeScale]. */
    inner class State {
        var timeScale = 1f
        private val tracks = HashMap<Int, Pair<String, Float>>()

        fun setAnimation(name: String, track: Int = 0) {
            // Setting a track again restarts its animation from time 0.
            tracks[track] = name to 0f
        }

        /** The animation playing on the track, or null. */
        fun current(track: Int): String? = tracks[track]?.first

        fun clearTracks() = tracks.clear()

        fun tick(deltaMs: Long) {
            // This iterates a copy so that finished tracks can be removed, and complete listeners
            // can set tracks, mid-loop.
            for ((track, entry) in tracks.toList()) {
                // The scale stretches playback. At 0.5, the 1000 ms animation takes 2000 ms of
                // ticks.
                val time = entry.second + deltaMs * timeScale
                // The track is cleared before listeners hear of it, so current(track) is null
                // inside a complete listener.
                if (time >= DURATION) {
                    tracks.remove(track)
                    events.dispatch("complete", AnimationEvent("complete", entry.first))
                } else {
                    tracks[track] = entry.first to time
                }
            }
        }
    }

    companion object {
        const val DURATION = 1000f
    }
}
