package time

import rs.core.event.Signal

/**
 * The moment the app shows: the time now, which moves on as the device's clock ticks or is set
 * ([tick]); each move is told to its listeners and on [Moments.getChangeSignal].
 */
class Moment {
    val onChange = Signal<Moment>()

    /** Milliseconds since 1970, UTC. */
    fun getTime(): Long = System.currentTimeMillis()

    fun tick() {
        // This moment's own listeners are told first, then the signal shared by all moments.
        onChange.dispatch(this)
        Moments.getChangeSignal().dispatch()
    }
}
