package util

/** App-wide switches read at run time. */
object Environment {
    /** When on, the forecast notice shows any warming above 0 in orange. */
    @JvmField
    var warmingHighlight = false

    /** How fast the landscape's clips run against real time: the landscape runs them in real time. */
    fun timeScale(): Float = 1f
}
