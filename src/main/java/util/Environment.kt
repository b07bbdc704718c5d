package util

/** App-wide switches read at run time. */
object Environment {
    /** When on, the forecast notice shows any warming above 0 in orange. */
    @JvmField
    var warmingHighlight = false
}
