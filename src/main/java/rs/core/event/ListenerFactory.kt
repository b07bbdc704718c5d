package rs.core.event

/** Makes an [EventListener] of a function that takes the value as it is dispatched. */
object ListenerFactory {
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T> create(fn: (T) -> Unit): EventListener<T> = EventListener { fn(it as T) }
}
