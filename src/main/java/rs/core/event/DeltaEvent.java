package rs.core.event;

/** A change event that carries what changed (a delta object of the sender's own kind). */
public class DeltaEvent extends Event {

    public static final String CHANGE = "change";

    private final Object delta;

    public DeltaEvent(Object delta) {
        // Always of type "change".
        super(CHANGE);
        this.delta = delta;
    }

    public Object getDelta() {
        return delta;
    }

    @Override
    public Object getData() {
        // getData and getDelta return the same object.
        return delta;
    }
}
