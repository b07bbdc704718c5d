package landscape.spine

/**
 * One request to play an animation on a track. A NaN mix duration or time scale means "not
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
    val reverse: Boolean = false
)
