package events

import village.ScriptSpineActor

/**
 * The village's event bus: scripts subscribe to event types and hear each event dispatched with
 * that type, in the order they subscribed.
 */
class EventBus {
    interface Listener {
        fun onEvent(e: Any?)
    }

    class Event @JvmOverloads constructor(
        private val type: String,
        private val source: ScriptSpineActor? = null,
        val value: Int = 0
    ) {
        fun type(): String = type

        fun source(): ScriptSpineActor? = source

        override fun toString(): String = "Event($type, ${source?.id}, $value)"
    }

    private val listeners = mutableListOf<Pair<String, Listener>>()

    fun addListener(type: String, listener: Listener) {
        listeners.add(type to listener)
    }

    fun removeListener(listener: Listener) {
        listeners.removeAll { it.second === listener }
    }

    fun dispatch(event: Event) {
        for ((type, listener) in listeners.toList()) {
            if (type == event.type()) listener.onEvent(event)
        }
    }
}
