package rs.core.event

/** Is told each value a [Signal] dispatches. */
fun interface EventListener<T> {
    fun onEvent(value: T?)
}
