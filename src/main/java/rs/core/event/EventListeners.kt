package rs.core.event

/**
 * The cast is unchecked, so a value of the wrong type fails only inside block.
 */
object EventListeners {
    /** An [EventListener] that hands each value to [block]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> create(block: (T) -> Unit): EventListener<T> = EventListener { block(it as T) }
}
