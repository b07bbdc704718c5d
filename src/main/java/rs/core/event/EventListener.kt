package rs.core.event

/** A listener that a [Signal] hands each dispatched value to. */
fun interface EventListener<T> {
    fun onEvent(value: T)
}
