package w4

import rs.core.severe

/** The app's error log: values added with [add] go with the next error. */
object Logger {
    private val values = LinkedHashMap<String, Any?>()

    @JvmStatic
    val instance: Logger
        get() = this

    @JvmStatic
    fun add(key: String, value: Any?) {
        // A second value under the same key replaces the first.
        values[key] = value
    }

    fun error(t: Throwable) {
        // The values go out once, in the order added, just before the error, and are then dropped.
        if (values.isNotEmpty()) severe(values.toString())
        values.clear()
        severe(t)
    }
}
