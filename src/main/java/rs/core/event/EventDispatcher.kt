package rs.core.event

/**
 * Tells its listeners that something happened, with no value. Listeners are told apart by
 * equality, so a stored lambda added once is removed by the same instance.
 */
open class EventDispatcher {
    private val listeners = ArrayList<() -> Unit>()

    fun add(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun remove(listener: () -> Unit) {
        // Removes one equal entry, so a listener added twice is still called once.
        listeners.remove(listener)
    }

    fun dispatch() {
        // A copy is walked, so listeners may add or remove listeners during the dispatch.
        for (listener in listeners.toList()) listener()
    }

    /** An owner's start and stop, for a dispatcher that relays them. */
    val onStart = Signal<Any?>()
    val onStop = Signal<Any?>()

    fun notifyStart() = onStart.dispatch()

    fun notifyStop() = onStop.dispatch()
}
