package landscape.spine

/**
 * One request to play an animation on a track. A NaN mix duration, time scale or track time means "not
 * given": the script's blend time and animation speed are used.
 */
data class ActorTrackData @JvmOverloads constructor(
    val name: String,
    val loop: Boolean = true,
    val queue: Boolean = false,
    val restart: Boolean = false,
    val delay: Float = 0f,
    val mixDuration: Float = Float.NaN,
    val timeScale: Float = Float.NaN,
    val reverse: Boolean = false,
    /** Where the clip starts, in seconds; NaN starts it from its beginning. */
    val trackTime: Float = Float.NaN,
    /** The clip waits for an event of the body track (track 0) before it is queued. */
    val isDeferred: Boolean = false
) {
    /**
     * Another name for isDeferred; the two are always equal.
     */
    val waitsForEvent: Boolean
        get() = isDeferred
}
