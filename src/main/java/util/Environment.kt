package util

/** What the app runs in. */
object Environment {
    /** How fast the landscape's clips run against real time: the landscape runs them in real time. */
    fun timeScale(): Float = 1f
}
