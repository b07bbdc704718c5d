package rs.core.event

/** A listener that a signal calls with its value. */
fun interface EventListener<T> {
    fun onEvent(value: T?)
}
