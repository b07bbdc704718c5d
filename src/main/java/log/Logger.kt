package log

/** Writes what is needed to trace a fault to the app's log. */
object Logger {
    /**
     * Every line is written as severe, whatever the key.
     */
    fun w(key: String, value: String) {
        rs.core.severe("$key: $value")
    }
}
