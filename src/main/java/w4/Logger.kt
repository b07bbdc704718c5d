package w4

import rs.core.severe

/** The app's error log. */
object Logger {
    @JvmStatic
    val instance: Logger
        get() = this

    fun error(t: Throwable) {
        severe(t)
    }
}
