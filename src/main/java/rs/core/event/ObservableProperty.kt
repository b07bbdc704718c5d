package rs.core.event

/** A value whose changes are dispatched; [observe] also hands the observer the current value. */
class ObservableProperty<T>(initial: T) : Signal<T>() {
    var value: T = initial
        set(v) {
            field = v
            // Dispatches even when the new value equals the old one, unlike ValueSignal.
            dispatch(v)
        }

    fun observe(observer: (T) -> Unit) {
        add(observer)
        observer(value)
    }
}
