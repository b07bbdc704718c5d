/*
 * Keeps listeners as (type, listener) pairs in the order they were added; a pair with a null type
 * hears every event.
 */
package behavior

import rs.core.event.EventListener

/** Hands its events to the listeners of their type, or of every type. */
class Dispatcher<T> {
    private val listeners = ArrayList<Pair<String?, EventListener<T>>>()

    fun addEventListener(listener: EventListener<T>) = addEventListener(null, listener)

    fun addEventListener(type: String?, listener: EventListener<T>) {
        listeners.add(type to listener)
    }

    fun removeEventListener(listener: EventListener<T>) = removeEventListener(null, listener)

    /**
     * Only a pair with the same type is removed. A listener added under "complete" is not removed
     * by the untyped overload, and a listener added twice must be removed twice.
     */
    fun removeEventListener(type: String?, listener: EventListener<T>) {
        listeners.remove(type to listener)
    }

    fun dispatch(type: String, value: T) {
        // Iterates over a copy, so listeners can be added or removed during a dispatch.
        for ((t, listener) in listeners.toList()) {
            if (t == null || t == type) listener.onEvent(value)
        }
    }
}
