package rs.core.event;

/** A listener that a signal calls with its value. */
@FunctionalInterface
public interface EventListener<T> {
    /**
     * Declared functional, so Java lambdas can be passed where a listener is wanted.
     */
    void onEvent(T value);
}
