package util

/** The app-wide speed of the characters' animations; 1 is normal speed. */
object AnimationSpeed {
    /**
     * Fixed at 1, so animations always run at normal speed.
     */
    fun factor(): Float = 1f
}
