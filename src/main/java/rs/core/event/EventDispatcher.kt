package rs.core.event

/** Relays an owner's start and stop to whoever listens. */
class EventDispatcher {
    val onStart = Signal<Any?>()
    val onStop = Signal<Any?>()

    fun notifyStart() = onStart.dispatch()

    fun notifyStop() = onStop.dispatch()
}
