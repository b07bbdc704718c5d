package util

/** The app-wide speed of the characters' animations; 1 is normal speed. */
object AnimationSpeed {
    var speed = 1f

    fun factor(): Float = speed
}
