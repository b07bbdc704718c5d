package events

import village.ScriptSpineActor

/**
 * The village's event bus: scripts subscribe to event types and hear each event dispatched with
 * that type, in the order they subscribed.
 */
class EventBus {
    /** Declared in Java ([EventCallback]), so a listener takes the event as Any or as Any?. */
    interface Listener : EventCallback

    /** A listener of the types it is added for. */
    interface EventListener : Listener

    open class Event @JvmOverloads constructor(
        val type: String,
        val source: ScriptSpineActor? = null,
        val value: Int = 0,
        /** A sticky event stands, as [has] tells, until it is cancelled. */
        val sticky: Boolean = false
    ) {
        fun type(): String = type

        fun source(): ScriptSpineActor? = source

        fun getSender(): ScriptSpineActor? = source

        /** The script the event comes from, whose actor it is about. */
        val actorEvent: ScriptSpineActor?
            get() = source

        @get:JvmName("name")
        val name: String
            get() = type

        fun getName(): String = type

        /** The event's sender, as the type the listener knows it by. */
        @Suppress("UNCHECKED_CAST")
        fun <T> getA(): T = source as T

        override fun toString(): String = "Event($type, ${source?.id}, $value)"
    }

    /**
     * Kept in subscription order. The same listener added twice for a type is called twice.
     */
    private val listeners = mutableListOf<Pair<String, Listener>>()
    /**
     * A set, so posting a sticky type twice still needs only one cancel.
     */
    private val standing = mutableSetOf<String>()

    /** Whether a sticky event of the type stands. */
    fun has(type: String): Boolean = type in standing

    /** Dispatches the event; a sticky one stands until [cancel]. */
    fun post(event: Event) = dispatch(event)

    /** Whether an activity that stands as a sticky event of the type is running. */
    fun isRunning(type: String): Boolean = has(type)

    fun hasActivity(type: String): Boolean = has(type)

    /** Ends the activity that a script started with a sticky event (ScriptSpineActor.ActivityTask). */
    fun stopActivity(type: String) = cancel(type)

    fun cancel(type: String) {
        // Only clears the standing mark; no listener is told.
        standing.remove(type)
    }

    fun removeEvent(type: String) = cancel(type)

    fun removeAll(type: String) = cancel(type)

    fun register(type: String, listener: Listener) = addListener(type, listener)

    fun subscribe(type: String, listener: Listener) = addListener(type, listener)

    fun unsubscribe(type: String, listener: Listener) = removeListener(type, listener)

    fun removeListener(type: String, listener: Listener) {
        // Removes only the first matching pair, so a listener added twice for this type stays
        // once.
        listeners.remove(type to listener)
    }

    fun addListener(type: String, listener: Listener) {
        listeners.add(type to listener)
    }

    fun removeListener(listener: Listener) {
        // Matches by identity and drops the listener from every type.
        listeners.removeAll { it.second === listener }
    }

    fun unsubscribe(listener: Listener) = removeListener(listener)

    fun unregister(listener: Listener) = removeListener(listener)

    /** Hands the event to the listeners of its type; a sticky one stands until [cancel]. */
    fun dispatch(event: Event) {
        // Marked as standing before the listeners run, so has() is already true inside them.
        if (event.sticky) standing.add(event.type)
        // Iterates a copy, so listeners may add or remove listeners during a dispatch; one removed
        // mid-dispatch is still called this time.
        for ((type, listener) in listeners.toList()) {
            if (type == event.type()) listener.onEvent(event)
        }
    }
}
