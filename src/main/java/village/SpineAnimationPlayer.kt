/*
 * Plays Spine animations on numbered tracks for a script actor, keeping the actor's record of each
 * track's name and entry in step with the Spine state. Every play, playTrack and addAnimation
 * overload funnels into setAnimation with ActorTrackData; stop and clearTrack set an empty
 * animation. A request that matches what the track is already playing reuses the running entry.
 * Any other request sets or queues the clip, gives it a mix time and speed from the data or the
 * script, records it, and then fires onTrackEvent.
 */
package village

import landscape.spine.ActorTrackData
import util.Debug
import rs.lib.mp.spine.SpineObject
import rs.lib.mp.spine.SpineTrackEntry

/**
 * Track playback for a [ScriptSpineActor].
 */
open class SpineAnimationPlayer(
    private val script: ScriptSpineActor,
) {
    /**
     * Re-read from the script on every access rather than cached.
     */
    private val spine get() = script.spineObject
    private val trackState get() = script.spineActor

    fun clearAll() {
        trackState.clearAllTracks()
    }

    /**
     * Needs both a stored entry and a non-empty name. After stop the entry stays but the name is
     * "", so this returns false.
     */
    fun hasTrack(track: Int): Boolean =
        trackState.trackEntries[track] != null && trackState.currentAnimations[track].isNotEmpty()

    open fun setAnimation(track: Int, data: ActorTrackData): SpineTrackEntry? {
        val existingEntry = trackState.trackEntries[track]
        val currentAnimation = trackState.currentAnimations[track]

        // The running entry is reused only when all of these hold: same name, still playing, no
        // restart or queue flag, and either not complete or a loop is requested.
        if (existingEntry != null &&
            existingEntry.isPlaying &&
            !data.restart &&
            data.name == currentAnimation &&
            !data.queue &&
            (!existingEntry.isComplete || data.loop)
        ) {
            if (data.loop) {
                existingEntry.setLoop(true)
            }
            trackState.onTrackEvent(track, data, existingEntry)
            return trackState.trackEntries[track]
        }

        var currentEntry = existingEntry
        // An idle track above 0 first gets an empty animation, and the clip is then added after it
        // instead of set outright. Track 0 always goes to the other branches.
        if (track > 0 && trackState.currentAnimations[track].isEmpty()) {
            spine.state.setEmptyAnimation(track, 0f)
            currentEntry = spine.state.addAnimation(track, data.name, data.loop, data.delay)
        } else if (data.queue) {
            currentEntry = spine.state.addAnimation(track, data.name, data.loop, data.delay)
        } else if (data.delay > 1e-6f) {
            spine.state.setEmptyAnimation(track, 0f)
            currentEntry = spine.state.addAnimation(track, data.name, data.loop, data.delay)
        } else {
            currentEntry = spine.state.setAnimation(track, data.name, data.loop)
        }

        // On a missing animation the track's record is cleared, the error is logged, and null is
        // returned without calling onTrackEvent.
        if (currentEntry.isNull) {
            trackState.currentAnimations[track] = ""
            trackState.trackEntries[track] = null
            var message = "===" + trackState.name +
                ": No such animation \"" + data.name + "\" track:" + track
            if (spine.state.isNull) {
                message += " (state.isNull=true)"
            }
            rs.core.severe(message)
            return null
        }

        // A NaN mix duration asks the script for the blend time from the old name to the new one.
        val mixDuration = if (data.mixDuration.isNaN()) {
            script.getBlendTime(trackState.currentAnimations[track], data.name)
        } else {
            data.mixDuration
        }
        val baseSpeed = data.timeScale
        // The speed is unitScale times the data's timeScale, or times the script's speed when
        // timeScale is NaN or infinite. For example, unitScale 2 and timeScale 0.5 give 1.
        val speed = script.unitScale * if (baseSpeed.isInfinite() || baseSpeed.isNaN()) {
            script.getAnimationSpeed(track, data.name)
        } else {
            data.timeScale
        }
        currentEntry.mixDuration = mixDuration
        currentEntry.timeScale = speed
        if (!data.trackTime.isNaN()) currentEntry.trackTime = data.trackTime
        if (data.reverse) {
            currentEntry.reverse = true
            spine.update(0f)
        }
        spine.update(0f)

        if (Debug.enabled && (script.isDebugEnabled || trackState.isDebugTracks)) {
            val trackDuration = currentEntry.trackDuration
            // currentAnimation still holds the name from before this change.
            var message = "===  ${trackState.name}: tr$track: \"$currentAnimation\" > \"${data.name}\" mix=$mixDuration loop=${data.loop} dur=$trackDuration"
            if (speed != 1f) {
                message += " speed=$speed"
            }
            if (data.queue) {
                message += " queue"
            }
            if (data.reverse) {
                message += " reverse"
            }
            if (data.queue && data.delay > 1e-6f) {
                message += " delay=${data.delay}"
            }
            rs.core.p(message)
            if (data.name == trackState.currentAnimations[track]) {
                rs.core.p(
                    "===  ${trackState.name}: condition to reuse: ${!data.queue} && " +
                        "(${existingEntry != null && !existingEntry.isComplete} || ${data.loop})",
                )
            }
        }

        // The record changes only after a successful set. onTrackEvent receives the previous
        // entry, not the new one.
        trackState.currentAnimations[track] = data.name
        trackState.trackEntries[track] = currentEntry
        trackState.onTrackEvent(track, data, existingEntry)
        return currentEntry
    }

    fun play(track: Int, name: String, loop: Boolean = true, queue: Boolean = false): SpineTrackEntry? =
        setAnimation(track, ActorTrackData(name = name, loop = loop, queue = queue))

    fun play(track: Int, data: ActorTrackData): SpineTrackEntry? = setAnimation(track, data)

    fun setAnimation(track: Int, name: String, loop: Boolean): SpineTrackEntry? = play(track, name, loop)

    fun playTrack(track: Int, name: String, loop: Boolean, queue: Boolean): SpineTrackEntry? = play(track, name, loop, queue)

    /** Plays the clip on the track; `data.queue` puts it after the running one. */
    fun addAnimation(track: Int, data: ActorTrackData): SpineTrackEntry? = setAnimation(track, data)

    fun clearTrack(track: Int, mixDuration: Float) = stop(track, mixDuration)

    fun stop(track: Int, mixDuration: Float = 0f) {
        // An idle track is left alone. A NaN mix becomes 0, and only the name is cleared, while
        // the stored entry remains.
        if (trackState.currentAnimations[track].isEmpty()) return
        val mix = if (mixDuration.isNaN()) 0f else mixDuration
        spine.state.setEmptyAnimation(track, mix)
        if (Debug.enabled && (script.isDebugEnabled || trackState.isDebugTracks)) {
            rs.core.p(
                "===  ${trackState.name}: tr$track: \"${trackState.currentAnimations[track]}\" " +
                    "> \"\" mix=$mix",
            )
        }
        trackState.currentAnimations[track] = ""
    }
}
