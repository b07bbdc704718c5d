package events;

/** What an {@link EventBus.Listener} is called with: each event of the types it is added for. */
public interface EventCallback {
    /**
     * Each listener receives an EventBus.Event, passed as Object.
     */
    void onEvent(Object e);
}
