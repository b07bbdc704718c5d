package util

/** Whether the app's debug logging is on, and the debug switches. */
object Debug {
    /**
     * A script reads this once, when it is made, so later changes miss existing scripts.
     */
    var enabled = false

    /** Characters idle no time between their moves. */
    var fastIdle = false

    /** Characters are not started. */
    var skipStart = false
}
