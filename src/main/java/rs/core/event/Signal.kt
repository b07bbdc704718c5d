package rs.core.event

/**
 * A list of listeners that [dispatch] calls in the order they were added. A listener may add or
 * remove listeners while it runs; that takes effect from the next dispatch. Listeners are told
 * apart by equality, so a function reference (`::onChange`) added once is removed by the same
 * reference.
 */
open class Signal<T> {
    private val listeners = ArrayList<(T) -> Unit>()
    /**
     * Once listeners also sit in listeners, so they keep their place in the order.
     */
    private val onceListeners = HashSet<(T) -> Unit>()

    fun add(listener: (T) -> Unit) {
        listeners.add(listener)
    }

    fun addOnce(listener: (T) -> Unit) {
        listeners.add(listener)
        onceListeners.add(listener)
    }

    fun addListener(listener: (T) -> Unit) = add(listener)

    fun listen(listener: (T) -> Unit) = add(listener)

    /**
     * Each call wraps the listener in a new lambda, so passing the listener to remove will not
     * take this entry off.
     */
    fun listenOnce(listener: EventListener<T>) = addOnce { listener.onEvent(it) }

    fun removeListener(listener: (T) -> Unit) = remove(listener)

    fun remove(listener: (T) -> Unit) {
        // Removes the first equal entry, so a listener added twice is still called once.
        listeners.remove(listener)
        onceListeners.remove(listener)
    }

    // The listener overloads take a type parameter, so that a lambda goes to the function's
    // overload (with a value that is not null) rather than being converted to a listener.
    fun <L : EventListener<T>> addListener(listener: L) {
        // Adapters are equal when they hold the same listener, so removeListener with that
        // listener finds this entry.
        add(ListenerAdapter(listener))
    }

    fun <L : EventListener<T>> removeListener(listener: L) {
        remove(ListenerAdapter(listener))
    }

    fun <L : EventListener<T>> add(listener: L) = add(ListenerAdapter(listener))

    fun once(listener: (T) -> Unit) = addOnce(listener)

    fun subscribe(listener: EventListener<T>) = add(listener)

    fun unsubscribe(listener: EventListener<T>) = remove(listener)

    fun <L : EventListener<T>> remove(listener: L) = remove(ListenerAdapter(listener))

    fun hasListener(listener: (T) -> Unit): Boolean = listeners.contains(listener)

    fun removeAll() {
        listeners.clear()
        onceListeners.clear()
    }

    fun dispatch(value: T) {
        for (listener in listeners.toList()) {
            // A once listener is taken off before it runs, so a dispatch made from inside it does
            // not call it again.
            if (onceListeners.remove(listener)) {
                listeners.remove(listener)
            }
            listener(value)
        }
    }

    /** Hands every listener [Unit]: the dispatch of a `Signal<Unit>`. */
    @Suppress("UNCHECKED_CAST")
    fun dispatch() = dispatch(Unit as T)
}

/** Lets an [EventListener] stand in the signal's list; equal to any adapter of the same listener. */
private data class ListenerAdapter<T>(val listener: EventListener<T>) : (T) -> Unit {
    override fun invoke(value: T) = listener.onEvent(value)
}
