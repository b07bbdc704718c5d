package rs.core.event;

/** An event handed to a signal's listeners. */
public class Event {

    public final String type;

    public Event(String type) {
        this.type = type;
    }

    /** What the event carries, or null. */
    public Object getData() {
        // Subclasses that carry something override this.
        return null;
    }
}
