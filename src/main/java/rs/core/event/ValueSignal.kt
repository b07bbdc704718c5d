package rs.core.event

/** A value whose listeners are told each new value it is set to. */
class ValueSignal<T>(initial: T) : Signal<T>() {
    var value: T = initial
        set(value) {
            // Setting a value equal to the current one tells no one.
            if (field == value) return
            field = value
            dispatch(value)
        }
}
