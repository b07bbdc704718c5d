package util

/** Whether the app's debug logging is on. */
object Debug {
    var enabled = false
}
